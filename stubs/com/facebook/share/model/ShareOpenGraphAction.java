// Stand-in for the Facebook SDK's ShareOpenGraphAction; not the real SDK.
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareOpenGraphAction {
	private final String actionType;
	private final Map<String, Object> properties;

	/**
	 * The map is shared with the builder, unlike the SDK, which copies its values at build.
	 */
	private ShareOpenGraphAction(Builder builder) {
		actionType = builder.actionType;
		properties = builder.properties;
	}

	@Override
	public String toString() {
		return actionType + " " + properties;
	}

	public static final class Builder {
		private String actionType;
		private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

		public Builder setActionType(String actionType) {
			this.actionType = actionType;
			return this;
		}

		public Builder putString(String key, String value) {
			properties.put(key, value);
			return this;
		}

		public Builder putObject(String key, ShareOpenGraphObject value) {
			properties.put(key, value);
			return this;
		}

		public ShareOpenGraphAction build() {
			return new ShareOpenGraphAction(this);
		}
	}
}
