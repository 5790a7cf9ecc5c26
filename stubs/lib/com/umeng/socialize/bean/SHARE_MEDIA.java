// Plain stand-in for Umeng share's SHARE_MEDIA (a share service, not served): the only target is Android's own share sheet.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    MORE
}
