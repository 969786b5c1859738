/*
 * Posts a UTF-8 form through Apache HttpClient and returns the response body as one string, or
 * null when the URL or form cannot be set, the request throws, or the status is outside 200–299.
 * getStringOnWeb calls getInputStreamOnWeb, which fills and runs the single HttpPost the instance
 * keeps, then reads the returned stream line by line. Each call overwrites that HttpPost's entity
 * and URI, so one instance handles one request at a time.
 */
package cc.brinonia.weather01.loader;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;

public class HttpLoader extends DefaultHttpClient {

	/**
	 * Holds the runtime simple class name, so a subclass instance reports its own name.
	 */
	public String TAG_CLA = this.getClass().getSimpleName();

	private HttpPost httpPost;

	//	接続
	public HttpLoader(Context p_context){
		// Routes requests through the proxy picked by the JVM default ProxySelector instead of
		// always connecting directly.
		setRoutePlanner(new ProxySelectorRoutePlanner(getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		httpPost = new HttpPost();
	}


	// get取得
	public String getStringOnWeb(String url, List<NameValuePair> nameValuePair){


		InputStream is = getInputStreamOnWeb( url, nameValuePair);
		// Null stands for every failed or non-2xx request, so callers must tell null apart from an
		// empty body.
		if(is==null)return null;

		String result;

		// WEBからInputStreamで取得
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);

		// 一行ずつ取り出して結合
		StringBuffer sb = new StringBuffer();
		try {
			String tmp;
			// readLine drops line terminators and none are added back, so a body of "a\nb" comes
			// out as "ab".
			while((tmp = br.readLine()) != null){
				sb.append(tmp);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}finally{
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		result = sb.toString();

		return result;
	}

	private InputStream getInputStreamOnWeb(String url, List<NameValuePair> nameValuePair){

		InputStream is = null;

		// POSTするクエリを設定
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
			httpPost.setURI(new URI(url));
		} catch (UnsupportedEncodingException e3) {
			e3.printStackTrace();
			return is;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return is;
		}

		// POSTを実施
		HttpResponse response;
		try {
			response = execute(httpPost);
			// ステータスコードを確認
			int status = response.getStatusLine().getStatusCode();
			// Only 2xx counts as success: for example, 204 passes, while 301 or 404 goes to the
			// else branch and the method returns null.
			if (HttpStatus.SC_OK <= status && status < HttpStatus.SC_MULTIPLE_CHOICES) {
				// レスポンスを取得
				is = response.getEntity().getContent();
			} else {
				// Frees the connection that the unread answer holds.
				EntityUtils.consume(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return is;
	}

}
