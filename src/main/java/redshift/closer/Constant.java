package redshift.closer;

/**
 * Server addresses and screen values shared by the whole app. The hosts are placeholders:
 * stubs/data/hosts points them at this machine, where the content server stand-in answers.
 */
public class Constant {

	/** Set at start and on rotation from the screen's smallest width. */
	public static boolean IS_TABLET = false;
	/** Screen width in pixels, set with IS_TABLET. */
	public static int SCREEN_WIDTH = 0;

	public static final String CONTACT_MAIL = "contact@magazine.example";

	private static final String URL_API = "http://api.magazine.example/";

	/** Object {"list":[MenuEntry…]}; each entry's url is a section list, paged with "/(offset)/N". */
	public static final String URL_MENU = URL_API + "menu.json";
	/** Bare array [Tag…]. */
	public static final String URL_TAGS = URL_API + "tags.json";
	/** #ARTICLE_ID# is Article.id; the answer is {"list":[Article]}. */
	public static final String URL_ONE_ARTICLE = URL_API + "article/#ARTICLE_ID#";
	/** The URL-encoded query is appended; 20 results a page. */
	public static final String SEARCH = URL_API + "search?q=";
	/** #OFFSET# is the page times 20; the URL-encoded query is appended. */
	public static final String SEARCH_OFFSET = URL_API + "search?offset=#OFFSET#&q=";
	/** #ARTICLE_ID# is Article.object_id; the answer is {"comments":[Comment…]}. */
	public static final String URL_COMMENT_LIST = URL_API + "comments/#ARTICLE_ID#";
	/** POST with CommentName, CommentEmail, CommentContent; #ARTICLE_ID# is Article.object_id. */
	public static final String URL_COMMENT_POST = URL_API + "comments/#ARTICLE_ID#/post";
	/** #COMMENT_ID# is Comment.ID; the answer is {"res":bool,"error":text}. */
	public static final String URL_COMMENT_SEND_ABUS = URL_API + "comments/abuse/#COMMENT_ID#";

	/** Cover of the current magazine issue. */
	public static final String URL_MAG = "http://img.magazine.example/mag/cover.png";
}
