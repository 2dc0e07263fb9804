/*
 * Stand-in for the Facebook SDK's sharer: the result of a share names the post.
 */
package com.facebook.share;

public interface Sharer {

	class Result {
		private final String mPostId;

		public Result(String postId) {
			mPostId = postId;
		}

		public String getPostId() {
			return mPostId;
		}

		@Override
		public String toString() {
			return "Result[postId=" + mPostId + "]";
		}
	}
}
