/*
 * Groups articles under a format code. getArticle returns null past the end of the list.
 */
package redshift.closer.objects;

import java.util.ArrayList;

public class Block {
	public static final String LOG_TAG = Block.class.getSimpleName();
	
	public Article getArticle(int index) {
		// An index beyond the end gives null, but a negative index throws from get.
		return index < mItems.size() ?	mItems.get(index) :  null;
	}
	
	public int mFormat;
	public ArrayList<Article> mItems;

	public Block() {
		mItems = new ArrayList<Article>();
	}
}
