// Stand-in for the Facebook SDK's ShareApi, a service that is not rebuilt; not the real SDK. It
// prints the Open Graph action it would post.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareOpenGraphContent;

public final class ShareApi {
	public static void share(ShareOpenGraphContent content, FacebookCallback<?> callback) {
		System.out.println("Facebook share, preview " + content.getPreviewPropertyName() + ": " + content.getAction());
	}
}
