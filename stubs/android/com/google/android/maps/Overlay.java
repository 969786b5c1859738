// Stand-in for Maps v1's Overlay: a layer of the map.
package com.google.android.maps;

public abstract class Overlay {
}
