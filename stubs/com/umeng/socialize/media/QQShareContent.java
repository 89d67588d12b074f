// Stand-in for the Umeng social share SDK (no registry serves it): nothing is shared.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
