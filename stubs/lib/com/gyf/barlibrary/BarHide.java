// Stand-in for ImmersionBar's BarHide (com.gyf.barlibrary, not served by any registry): which system bars to hide.
package com.gyf.barlibrary;

public enum BarHide {
    FLAG_SHOW_BAR
}
