/*
 * Wraps the Apache HTTP client to fetch web content: getInputStreamOnWeb runs a GET and returns
 * the body stream only for a 2xx status, and getStringOnWeb reads that stream into one string.
 * Request failures are logged and give null instead of an exception.
 */
package cc.brinonia.weather01;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;

/**
 * ネットワーク接続機能をカプセル化するラッパークラスです。
 */
public class MyHttpClient extends DefaultHttpClient {
    /**
     * One HttpGet is kept and re-pointed at each URL, so every request carries the user agent set
     * in the constructor.
     */
    private HttpGet httpGet;

    public MyHttpClient() {
        // Routes through the JVM's default ProxySelector, so system proxy settings apply.
        setRoutePlanner(new ProxySelectorRoutePlanner(getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        this.httpGet = new HttpGet();
        this.httpGet.getParams().setParameter("http.useragent", "Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.2; Win64; x64; Trident/6.0)");
    }

    /**
     * 接続先URLを指定して Web コンテンツを取得します。
     *
     * @param url URL 文字列
     * @return HTTP ヘッダーが成功を示していれば Web コンテンツを、失敗を示していれば null
     */
    public InputStream getInputStreamOnWeb(String url) {
        // A malformed URL, a non-2xx status or any caught exception all leave this null.
        InputStream is = null;
        try {
            this.httpGet.setURI(new URI(url));
        } catch (URISyntaxException e) {
            Log.e(e.getLocalizedMessage(), e.getMessage());
            return is;
        }
        try {
            HttpResponse httpResponse = this.execute(this.httpGet);
            int status = httpResponse.getStatusLine().getStatusCode();
            if (200 <= status && status < 300) {
                is = httpResponse.getEntity().getContent();
            } else {
                // Frees the connection for the next request through this client.
                EntityUtils.consume(httpResponse.getEntity());
            }
        }catch (ClientProtocolException e) {
        	Log.i(Main.TAG_APP,e.getMessage()==null ? "ClientProtocolException" : e.getMessage() );
        }catch (IllegalStateException e) {
        	Log.i(Main.TAG_APP,e.getMessage()==null ? "IllegalStateException" : e.getMessage() );
        }catch (IOException e) {
        	Log.i(Main.TAG_APP,e.getMessage()==null ? "IOException" : e.getMessage() );
        }catch (Exception e) {
            e.printStackTrace();
        }
        //return nullかデータ(InputStream)
        return is;
    }

    public String getStringOnWeb(String url) {
        InputStream is = this.getInputStreamOnWeb(url);
        if (is == null) return null;
        // With no charset given, the reader decodes with the platform default.
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        StringBuffer sb = new StringBuffer();
        String line;
        try {
            // 1行ずつ読み取ってStringBufferに付加していく
            while ((line = br.readLine()) != null) sb.append(line);
        } catch (IOException e) {
            Log.e(Main.TAG_APP, e.getMessage()==null ? "IOException" : e.getMessage());
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                Log.e(Main.TAG_APP, e.getMessage()==null ? "IOException" : e.getMessage());
            }
        }
        return sb.toString();
    }
}
