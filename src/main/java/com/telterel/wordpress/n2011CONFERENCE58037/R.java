package com.telterel.wordpress.n2011CONFERENCE58037;

public final class R {
    public static final class anim {
        public static final int fade=0x7f040000;
        public static final int hold=0x7f040001;
	/** 
	 * Animation to load listview items
	 */
        public static final int listview_layout_anim=0x7f040002;
        public static final int return_from_bg_refersh_backwards=0x7f040003;
        public static final int return_from_bg_refresh=0x7f040004;
        public static final int rotate_indef=0x7f040005;
        public static final int rotate_loading_progress=0x7f040006;
        public static final int slide_bottom_in=0x7f040007;
        public static final int slide_bottom_out=0x7f040008;
        public static final int slide_bottom_to_top=0x7f040009;
        public static final int slide_top_in=0x7f04000a;
        public static final int slide_top_to_bottom=0x7f04000b;
    }
    public static final class array {
        public static final int datafetch_summery_list_preference=0x7f090002;
        public static final int entries_list_preference=0x7f090000;
        public static final int entryvalues_list_preference=0x7f090001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int cell_selected_color=0x7f060003;
        public static final int footer_color=0x7f060005;
        public static final int footer_color_selected=0x7f060006;
        public static final int post_item_footer_text_color=0x7f060001;
        public static final int refresh_button_color=0x7f060002;
        public static final int side_menu_list_item_color=0x7f060007;
        public static final int side_menu_list_item_color_selected=0x7f060008;
	/** 
	 * Side menu list item text color
	 */
        public static final int side_menu_list_item_text_color=0x7f060009;
        public static final int title_post_background=0x7f060000;
        public static final int title_view_text_color_selected=0x7f060004;
    }
    public static final class dimen {
        public static final int featureimage_size=0x7f070002;
        public static final int gallery_height=0x7f070006;
	/** 
	 * height of the pager in home page
	 */
        public static final int homepage_pager_height=0x7f070004;
	/** 
	 * width of the pager in home page
	 */
        public static final int homepage_pager_width=0x7f070005;
        public static final int pager_margin=0x7f070000;
        public static final int post_border_height=0x7f070003;
        public static final int titleview_size=0x7f070001;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int aboutland=0x7f020001;
        public static final int aboutnew=0x7f020002;
        public static final int actionbar_search=0x7f020003;
        public static final int add=0x7f020004;
        public static final int add_pressed=0x7f020005;
	/** 
	 * image of android mail
	 */
        public static final int android_mail_image=0x7f020006;
        public static final int appicon=0x7f020007;
        public static final int arrow_down=0x7f020008;
        public static final int body_part_gray_selector=0x7f020009;
        public static final int body_part_selector=0x7f02000a;
        public static final int bottom_left=0x7f02000b;
        public static final int bottom_left_gray=0x7f02000c;
        public static final int bottom_left_gray_select=0x7f02000d;
        public static final int bottom_left_gray_selector=0x7f02000e;
        public static final int bottom_left_select=0x7f02000f;
        public static final int bottom_left_selector=0x7f020010;
        public static final int bottom_m=0x7f020011;
        public static final int bottom_m_gray=0x7f020012;
        public static final int bottom_m_gray_select=0x7f020013;
        public static final int bottom_m_gray_selector=0x7f020014;
        public static final int bottom_m_select=0x7f020015;
        public static final int bottom_m_selector=0x7f020016;
        public static final int bottom_right=0x7f020017;
        public static final int bottom_right_gray=0x7f020018;
        public static final int bottom_right_gray_select=0x7f020019;
	/** 
	 * Gray Bottom right point selector
	 */
        public static final int bottom_right_gray_selector=0x7f02001a;
        public static final int bottom_right_select=0x7f02001b;
	/** 
	 * Bottom right point selector
	 */
        public static final int bottom_right_selector=0x7f02001c;
        public static final int bottom_text_color_selector=0x7f02001d;
        public static final int btn_readmore=0x7f02001e;
        public static final int btn_readmore_pressed=0x7f02001f;
        public static final int car_place_holder=0x7f020020;
        public static final int car_place_holder2=0x7f020021;
        public static final int close=0x7f020022;
        public static final int comment_arrow=0x7f020023;
        public static final int default_background_color=0x7f0200a0;
        public static final int default_splash=0x7f020024;
        public static final int divider_black=0x7f020025;
        public static final int facebook=0x7f020026;
        public static final int feature_press=0x7f020027;
        public static final int gallery_placeholder=0x7f020028;
        public static final int global_menu_dot_white=0x7f020029;
        public static final int globalmenu_bordershape=0x7f02002a;
	/** 
	 * Header more icon
	 */
        public static final int header_more=0x7f02002b;
        public static final int header_shade_l=0x7f02002c;
        public static final int header_shade_r=0x7f02002d;
        public static final int heart=0x7f02002e;
        public static final int ic_about=0x7f02002f;
        public static final int ic_archive=0x7f020030;
	/** 
	 * icon for search cancel button
	 */
        public static final int ic_cancel_button=0x7f020031;
        public static final int ic_categories=0x7f020032;
        public static final int ic_categories_2=0x7f020033;
        public static final int ic_categories_off=0x7f020034;
        public static final int ic_categories_on=0x7f020035;
        public static final int ic_home=0x7f020036;
        public static final int ic_left_about=0x7f020037;
        public static final int ic_left_archive=0x7f020038;
        public static final int ic_left_categ=0x7f020039;
        public static final int ic_left_home=0x7f02003a;
        public static final int ic_left_login=0x7f02003b;
        public static final int ic_left_new=0x7f02003c;
        public static final int ic_left_pages=0x7f02003d;
        public static final int ic_left_posts=0x7f02003e;
        public static final int ic_left_settings=0x7f02003f;
        public static final int ic_left_tags=0x7f020040;
        public static final int ic_left_time=0x7f020041;
        public static final int ic_login=0x7f020042;
        public static final int ic_logout=0x7f020043;
        public static final int ic_menu_preferences=0x7f020044;
        public static final int ic_more=0x7f020045;
        public static final int ic_new_post=0x7f020046;
        public static final int ic_pages=0x7f020047;
        public static final int ic_pages_off=0x7f020048;
        public static final int ic_pages_on=0x7f020049;
        public static final int ic_posts=0x7f02004a;
        public static final int ic_pullrefresh=0x7f02004b;
        public static final int ic_pulltorefresh_arrow=0x7f02004c;
        public static final int ic_right_comnts=0x7f02004d;
        public static final int ic_right_face=0x7f02004e;
        public static final int ic_right_mail=0x7f02004f;
        public static final int ic_right_twitter=0x7f020050;
        public static final int ic_search=0x7f020051;
        public static final int ic_search_menu=0x7f020052;
        public static final int ic_search_off=0x7f020053;
        public static final int ic_search_on=0x7f020054;
        public static final int ic_settings=0x7f020055;
        public static final int ic_side_menu=0x7f020056;
        public static final int ic_tags=0x7f020057;
        public static final int icon_menu=0x7f020058;
	/** 
	 * Refresh icon image
	 */
        public static final int icon_refresh=0x7f020059;
        public static final int icon_share=0x7f02005a;
        public static final int info=0x7f02005b;
        public static final int invisiblerectangle=0x7f02005c;
        public static final int line=0x7f02005d;
        public static final int list_selector_background=0x7f02005e;
        public static final int logout_selected=0x7f02005f;
        public static final int menu_logout_selector=0x7f020060;
        public static final int menu_new_post_selector=0x7f020061;
        public static final int mid_left=0x7f020062;
        public static final int mid_left_gray=0x7f020063;
        public static final int mid_left_gray_select=0x7f020064;
        public static final int mid_left_gray_selector=0x7f020065;
        public static final int mid_left_select=0x7f020066;
        public static final int mid_left_selector=0x7f020067;
        public static final int mid_right=0x7f020068;
        public static final int mid_right_gray=0x7f020069;
        public static final int mid_right_gray_select=0x7f02006a;
        public static final int mid_right_gray_selector=0x7f02006b;
        public static final int mid_right_select=0x7f02006c;
        public static final int mid_right_selector=0x7f02006d;
        public static final int new_post_selected=0x7f02006e;
        public static final int newpost=0x7f02006f;
        public static final int pager_place_holder=0x7f020070;
        public static final int pager_selector=0x7f020071;
        public static final int pager_shadow=0x7f020072;
	/** 
	 * Generic place holder image
	 */
        public static final int placeholder=0x7f020073;
        public static final int profile=0x7f020074;
        public static final int redo=0x7f020075;
        public static final int round_corner_big_frame_gray=0x7f020076;
        public static final int round_corner_photo_frame=0x7f020077;
        public static final int round_corner_photo_frame_select=0x7f020078;
        public static final int round_corner_photo_frame_selector=0x7f020079;
        public static final int roundshape_commentwriting_tab=0x7f02007a;
        public static final int roundshape_commentwriting_tab_background=0x7f02007b;
        public static final int roundshape_post_writing=0x7f02007c;
        public static final int search_field=0x7f02007d;
        public static final int selector_actionbar_addicon=0x7f02007e;
        public static final int selector_actionbar_searchicon=0x7f02007f;
        public static final int selector_add=0x7f020080;
        public static final int share=0x7f020081;
	/** 
	 * side list item selector
	 */
        public static final int side_menu_list_item_bg_selector=0x7f020082;
	/** 
	 * side list item text selector
	 */
        public static final int side_menu_list_item_text_color_selector=0x7f020083;
        public static final int skip_comments=0x7f0200a2;
        public static final int skip_comments_selected=0x7f0200a1;
        public static final int tag=0x7f020084;
        public static final int text_color_selector=0x7f020085;
	/** 
	 * Empty thumbnail
	 */
        public static final int thumb_empty=0x7f020086;
        public static final int title_text_bg=0x7f020087;
        public static final int title_text_rounded=0x7f020088;
        public static final int top_left=0x7f020089;
        public static final int top_left_gray=0x7f02008a;
        public static final int top_left_nav=0x7f02008b;
        public static final int top_left_select=0x7f02008c;
        public static final int top_left_selector=0x7f02008d;
        public static final int top_m=0x7f02008e;
        public static final int top_m_gray=0x7f02008f;
        public static final int top_m_nav=0x7f020090;
        public static final int top_m_select=0x7f020091;
        public static final int top_m_selector=0x7f020092;
        public static final int top_right=0x7f020093;
        public static final int top_right_gray=0x7f020094;
        public static final int top_right_nav=0x7f020095;
        public static final int top_right_select=0x7f020096;
        public static final int top_right_selector=0x7f020097;
        public static final int toparrow=0x7f020098;
	/** 
	 * Gray Top arrow image
	 */
        public static final int toparrow_gray=0x7f020099;
	/** 
	 * Selected Top arrow image
	 */
        public static final int toparrow_select=0x7f02009a;
	/** 
	 * Top arrow selector
	 */
        public static final int toparrow_selector=0x7f02009b;
	/** 
	 * like icon
	 */
        public static final int tumblr_like=0x7f02009c;
        public static final int twitter=0x7f02009d;
        public static final int uppsiteicon=0x7f02009e;
        public static final int user=0x7f02009f;
    }
    public static final class id {
        public static final int Gallery=0x7f0c0040;
        public static final int GalleryCatpion=0x7f0c003f;
        public static final int GalleryLayout=0x7f0c003e;
        public static final int GlobalMenu=0x7f0c0041;
        public static final int LoginMenuItem=0x7f0c0049;
        public static final int MainLayoutRoot=0x7f0c002e;
        public static final int MainPageList=0x7f0c0075;
        public static final int OtherPageList=0x7f0c005c;
        public static final int PublisherDesc=0x7f0c00b9;
        public static final int RightMid=0x7f0c00bb;
        public static final int WebLayoutRoot=0x7f0c00c0;
        public static final int aboutImageView=0x7f0c0000;
        public static final int aboutText1=0x7f0c0001;
        public static final int aboutText2=0x7f0c0002;
        public static final int aboutText3=0x7f0c0003;
        public static final int about_menuitem=0x7f0c00ca;
        public static final int action_bar_cell=0x7f0c002f;
        public static final int actionbarLayout=0x7f0c0004;
        public static final int actionbar_tint_bg=0x7f0c0009;
        public static final int ads_view=0x7f0c0018;
        public static final int ads_web_view=0x7f0c0019;
        public static final int appLogo=0x7f0c000b;
        public static final int appName=0x7f0c000c;
        public static final int appNameExtension=0x7f0c000e;
        public static final int archive_menuitem=0x7f0c00c8;
        public static final int bottomFrame=0x7f0c00bf;
        public static final int bottomLeftCorner=0x7f0c002b;
        public static final int bottomMargin=0x7f0c002c;
        public static final int bottomRightCorner=0x7f0c002d;
        public static final int bottomTransMargin=0x7f0c0096;
        public static final int bottomVerticalMargin=0x7f0c0080;
        public static final int bottomVerticalMargin2=0x7f0c0082;
        public static final int bottommiddle=0x7f0c004a;
        public static final int bottomright=0x7f0c004b;
        public static final int cancel_search=0x7f0c0074;
        public static final int categories_menuitem=0x7f0c00c4;
        public static final int commentContent=0x7f0c0032;
        public static final int comment_arrow=0x7f0c0025;
        public static final int comment_box=0x7f0c0068;
        public static final int comment_box_label=0x7f0c0069;
        public static final int container=0x7f0c009a;
        public static final int deafultPicLayout=0x7f0c0005;
        public static final int dialogLayout=0x7f0c00a1;
        public static final int divider=0x7f0c009f;
        public static final int divider1=0x7f0c00bc;
        public static final int dividerLeft=0x7f0c00bd;
        public static final int dividerRight=0x7f0c00be;
        public static final int dottxt=0x7f0c0038;
        public static final int dottxt2=0x7f0c0039;
        public static final int email=0x7f0c0035;
        public static final int emailView=0x7f0c0034;
        public static final int empty=0x7f0c005d;
        public static final int filler=0x7f0c0029;
        public static final int firstborder=0x7f0c0046;
        public static final int fragment_text=0x7f0c004f;
        public static final int gallery_image=0x7f0c003c;
        public static final int gallery_loading=0x7f0c003d;
        public static final int global_menu_linear_pager_layout=0x7f0c004c;
        public static final int globalmenu=0x7f0c0042;
        public static final int globalmenu_wrapper=0x7f0c005e;
        public static final int grayMid2=0x7f0c007d;
        public static final int headerMainLayout=0x7f0c0050;
        public static final int header_bg=0x7f0c0051;
        public static final int header_more_sign=0x7f0c0053;
        public static final int header_more_text=0x7f0c0054;
        public static final int header_shadow=0x7f0c0055;
        public static final int header_title=0x7f0c0052;
        public static final int hiddenMainMenu=0x7f0c00ab;
        public static final int hiddenShareMenu=0x7f0c00aa;
        public static final int home_menuitem=0x7f0c00c2;
        public static final int image_menu=0x7f0c00ae;
        public static final int indicatorHolder=0x7f0c0057;
        public static final int infoHorizontalSeperator=0x7f0c0079;
        public static final int inner_shadow=0x7f0c0024;
        public static final int itemimage=0x7f0c0044;
        public static final int itemtext=0x7f0c0045;
        public static final int leftGrayMid=0x7f0c001d;
        public static final int leftGrayMid2=0x7f0c007b;
        public static final int leftMid=0x7f0c0083;
        public static final int leftMidGray1=0x7f0c0085;
        public static final int leftMidGraySkip=0x7f0c008d;
        public static final int leftWhiteMid=0x7f0c0026;
        public static final int list_tab=0x7f0c00b3;
        public static final int load_more_Layout=0x7f0c003a;
        public static final int login_button=0x7f0c005b;
        public static final int login_menugroup=0x7f0c00cc;
        public static final int login_menuitem=0x7f0c00c5;
        public static final int login_password=0x7f0c0059;
        public static final int login_rememberme_checkbox=0x7f0c005a;
        public static final int login_username=0x7f0c0058;
        public static final int logout_menuitem=0x7f0c00cd;
        public static final int mainFrameLayout=0x7f0c00a9;
        public static final int mainPostLayout=0x7f0c008a;
        public static final int menu=0x7f0c00a7;
        public static final int menuButton=0x7f0c000a;
        public static final int menu_more=0x7f0c00c7;
        public static final int midLeftWhite=0x7f0c0088;
        public static final int midRightWhite=0x7f0c0089;
        public static final int myList=0x7f0c00a6;
        public static final int name=0x7f0c0033;
        public static final int nameView=0x7f0c0030;
        public static final int newpost_menuitem=0x7f0c00ce;
        public static final int noteImage=0x7f0c00ba;
        public static final int pagerItemLayout=0x7f0c004d;
        public static final int pager_container=0x7f0c0056;
        public static final int pages_menuitem=0x7f0c00c3;
        public static final int photoLayout=0x7f0c0094;
        public static final int photo_layout=0x7f0c0020;
        public static final int postCommentsBubble=0x7f0c007f;
        public static final int postContent=0x7f0c0027;
        public static final int postDate=0x7f0c0022;
        public static final int postDaysAgo=0x7f0c0095;
        public static final int postFooterLayout=0x7f0c007a;
        public static final int postHeaderInfo=0x7f0c00b8;
        public static final int postPublisherName=0x7f0c0021;
        public static final int postReadMoreLabel=0x7f0c0081;
        public static final int postTitle=0x7f0c0078;
        public static final int post_thumbnail=0x7f0c0076;
        public static final int post_thumbnailOfFullView=0x7f0c008b;
        public static final int posting_button=0x7f0c006e;
        public static final int posting_cancel_button=0x7f0c006f;
        public static final int posts_menuitem=0x7f0c00cb;
        public static final int pref_menuitem=0x7f0c00c9;
        public static final int progressBar=0x7f0c003b;
        public static final int progressbar=0x7f0c0012;
        public static final int publisher_avatar=0x7f0c0023;
        public static final int pull_to_refresh_image=0x7f0c009b;
        public static final int pull_to_refresh_progress=0x7f0c009c;
        public static final int pull_to_refresh_status=0x7f0c009d;
        public static final int pull_to_refresh_updated_at=0x7f0c009e;
        public static final int refreshImage=0x7f0c0011;
        public static final int refreshSwitcher=0x7f0c000d;
        public static final int rightGrayMid=0x7f0c001f;
        public static final int rightGrayMid2=0x7f0c007c;
        public static final int rightMid=0x7f0c0084;
        public static final int rightMidGray1=0x7f0c0086;
        public static final int rightMidGraySkip=0x7f0c008f;
        public static final int rightWhiteMid=0x7f0c0028;
        public static final int roundedLayout=0x7f0c004e;
        public static final int searchBox=0x7f0c0073;
        public static final int searchButton=0x7f0c000f;
        public static final int searchLayout=0x7f0c0071;
        public static final int searchLinearLayout=0x7f0c0070;
        public static final int searchWebview=0x7f0c00a0;
        public static final int search_image=0x7f0c0072;
        public static final int searcher=0x7f0c00a5;
        public static final int shareList=0x7f0c00a8;
        public static final int share_android_border1=0x7f0c0014;
        public static final int share_android_border2=0x7f0c0013;
        public static final int share_dialog_sideimage=0x7f0c00a2;
        public static final int share_dialog_text=0x7f0c00a3;
        public static final int sideBarText=0x7f0c0099;
        public static final int sideMenuScrollView=0x7f0c00ac;
        public static final int side_menu=0x7f0c00a4;
        public static final int sidebarItemMainLayout=0x7f0c0098;
        public static final int skipToCommentsArrowImage=0x7f0c0090;
        public static final int skipToCommentsLabel=0x7f0c008e;
        public static final int skipToCommentsLayout=0x7f0c008c;
        public static final int splashScreen=0x7f0c00b0;
        public static final int splashScreenImage=0x7f0c00b1;
        public static final int splashScreenView=0x7f0c00b2;
        public static final int strut=0x7f0c0087;
        public static final int tabBottomSeperatorPostBody=0x7f0c006c;
        public static final int tabBottomSeperatorPostTags=0x7f0c006d;
        public static final int tabBottomSeperatorPostTitle=0x7f0c006b;
        public static final int tabPostBody=0x7f0c0060;
        public static final int tabPostTags=0x7f0c0061;
        public static final int tabPostTitle=0x7f0c005f;
        public static final int tablabel=0x7f0c00b4;
        public static final int tabshape=0x7f0c00b5;
        public static final int tag_list=0x7f0c006a;
        public static final int tags_menuitem=0x7f0c00c6;
        public static final int text_menu=0x7f0c00af;
        public static final int theSeperator=0x7f0c0097;
        public static final int theSeperator1=0x7f0c0077;
	/** 
	 * This is the big long line seperator.
	 */
        public static final int theSeperator1Long=0x7f0c001e;
	/** 
	 * This is the small line seperator.
	 */
        public static final int theSeperator1Short=0x7f0c002a;
        public static final int theSeperator2=0x7f0c007e;
        public static final int theSeperator3=0x7f0c0091;
        public static final int theSeperator4=0x7f0c0092;
        public static final int titleMainLayout=0x7f0c0093;
        public static final int title_newpost=0x7f0c0015;
        public static final int title_newpost_border1=0x7f0c0017;
        public static final int title_newpost_border2=0x7f0c0016;
        public static final int title_share=0x7f0c0010;
        public static final int top=0x7f0c00ad;
        public static final int topArrow=0x7f0c001b;
        public static final int topFrame=0x7f0c00b6;
        public static final int topLeftCorner=0x7f0c0006;
        public static final int topMargin=0x7f0c0007;
        public static final int topMargin2=0x7f0c00b7;
        public static final int topMarginLong=0x7f0c001a;
        public static final int topMarginSmall=0x7f0c001c;
        public static final int topRightCorner=0x7f0c0008;
        public static final int topleft=0x7f0c0043;
        public static final int topmiddle=0x7f0c0047;
        public static final int topright=0x7f0c0048;
        public static final int username=0x7f0c0031;
        public static final int viewpager=0x01010000;
        public static final int website=0x7f0c0037;
        public static final int websiteView=0x7f0c0036;
        public static final int webview=0x7f0c00c1;
        public static final int writePost_PostBodyTab=0x7f0c0064;
        public static final int writePost_PostTitleTab=0x7f0c0062;
        public static final int writePost_body_content=0x7f0c0065;
        public static final int writePost_tagTab=0x7f0c0066;
        public static final int writePost_tag_content=0x7f0c0067;
        public static final int writePost_title_content=0x7f0c0063;
    }
    public static final class layout {
        public static final int about_layout=0x7f030000;
        public static final int actionbar_layout=0x7f030001;
        public static final int ads_layout=0x7f030002;
        public static final int comment_view=0x7f030003;
        public static final int comment_view_he=0x7f030004;
        public static final int comment_writing_loggedin=0x7f030005;
        public static final int comment_writing_loggedout=0x7f030006;
        public static final int dotbackground=0x7f030007;
        public static final int footer_loading_view=0x7f030008;
        public static final int gallery_image_layout=0x7f030009;
        public static final int gallery_pager=0x7f03000a;
        public static final int globalmenu_view=0x7f03000b;
        public static final int globalmenu_view_page_dot_container=0x7f03000c;
        public static final int homepage_fragment=0x7f03000d;
        public static final int homepage_item_header=0x7f03000e;
        public static final int homepage_pagercontainer=0x7f03000f;
        public static final int login_layout=0x7f030010;
        public static final int main_ad_bottom=0x7f030011;
        public static final int main_ad_none=0x7f030012;
        public static final int main_ad_top=0x7f030013;
        public static final int new_post_writing=0x7f030014;
        public static final int newsearch_layout=0x7f030015;
        public static final int post_excerpt=0x7f030016;
        public static final int post_excerpt_he=0x7f030017;
        public static final int post_full_index=0x7f030018;
        public static final int post_full_index_he=0x7f030019;
        public static final int post_full_view=0x7f03001a;
        public static final int post_full_view_he=0x7f03001b;
        public static final int post_homepage_title=0x7f03001c;
        public static final int post_homepage_title_he=0x7f03001d;
        public static final int post_sidebaritem=0x7f03001e;
        public static final int post_sidebaritem_he=0x7f03001f;
        public static final int post_title=0x7f030020;
        public static final int post_title_he=0x7f030021;
        public static final int pull_to_refresh=0x7f030022;
        public static final int search_layout=0x7f030023;
        public static final int searchable_layout=0x7f030024;
        public static final int share_dialog_row=0x7f030025;
        public static final int side_hidden_menu=0x7f030026;
        public static final int side_hidden_share_menu=0x7f030027;
	/** 
	 * Side menu layout
	 */
        public static final int side_menu_layout=0x7f030028;
        public static final int side_menu_list_item=0x7f030029;
        public static final int splash=0x7f03002a;
        public static final int splash_webview=0x7f03002b;
        public static final int tab_list_layout=0x7f03002c;
        public static final int tumblr_notes_layout=0x7f03002d;
        public static final int webviewfull_layout=0x7f03002e;
    }
    public static final class menu {
        public static final int global_menu=0x7f0b0000;
        public static final int global_menu_blogger=0x7f0b0001;
        public static final int global_menu_thumbler=0x7f0b0002;
        public static final int global_menu_wp_with_homepage=0x7f0b0003;
        public static final int global_menu_wpdotcom=0x7f0b0004;
        public static final int menu_logged_in=0x7f0b0005;
    }
    public static final class string {
        public static final int AdminLogin=0x7f080066;
        public static final int about=0x7f080037;
	/** 
	 * About text label
	 */
        public static final int aboutString1=0x7f080096;
	/** 
	 * About text label
	 */
        public static final int aboutString2=0x7f080097;
	/** 
	 * About text label
	 */
        public static final int aboutString3=0x7f080098;
	/** 
	 * Telterel API url
	 */
        public static final int apiDevTelterel=0x7f080009;
        public static final int apiTestTelterel=0x7f08000a;
	/** 
	 * Telterel API url
	 */
        public static final int apiTelterel=0x7f080008;
        public static final int api_key=0x7f0800a2;
        public static final int app_name=0x7f080000;
        public static final int application_id=0x7f080005;
        public static final int archive=0x7f080033;
        public static final int are_you_sure_question=0x7f080048;
        public static final int background_img=0x7f08000f;
        public static final int buildingObjects=0x7f080093;
        public static final int cancel=0x7f080057;
        public static final int categories=0x7f08002e;
        public static final int chooser=0x7f080085;
        public static final int comment=0x7f080075;
        public static final int commentContentError=0x7f08007b;
        public static final int commentDialogTitle=0x7f080072;
        public static final int commentEmailError=0x7f08007a;
        public static final int commentExtension=0x7f080003;
        public static final int commentLabel=0x7f080078;
        public static final int commentLabelMainPost=0x7f080070;
        public static final int commentNameError=0x7f080079;
        public static final int commentViaBlog=0x7f080073;
        public static final int commentViaFacebook=0x7f080074;
        public static final int comments=0x7f080076;
        public static final int devOrProd=0x7f080006;
        public static final int dialog_title_list_preference=0x7f080016;
        public static final int downloadingData=0x7f080092;
        public static final int downloadingImages=0x7f08000d;
        public static final int downloadingPreferences=0x7f08000c;
        public static final int email=0x7f08005e;
        public static final int emailbody1=0x7f080086;
        public static final int emailbody2=0x7f080087;
        public static final int ganly_background=0x7f080026;
        public static final int ganly_home=0x7f080022;
        public static final int ganly_login=0x7f08002a;
        public static final int ganly_new=0x7f080024;
        public static final int ganly_newcomment=0x7f080027;
        public static final int ganly_newcomment_facebook=0x7f080028;
        public static final int ganly_newpost=0x7f080029;
        public static final int ganly_os=0x7f080023;
        public static final int ganly_push=0x7f080025;
        public static final int ganly_ua=0x7f080021;
        public static final int home=0x7f08002b;
        public static final int loadString=0x7f08005c;
        public static final int loadingMore=0x7f08008f;
        public static final int loadmoreLoadingView=0x7f08008e;
        public static final int logIn=0x7f080065;
        public static final int logOut=0x7f080067;
	/** 
	 * Menu item string for Login
	 */
        public static final int log_in=0x7f080030;
	/** 
	 * Menu item string for logout
	 */
        public static final int log_out=0x7f080031;
        public static final int loginAsyncTaskStringConfirmation=0x7f08006a;
        public static final int loginAsyncTaskStringLoggin=0x7f080068;
        public static final int loginAsyncTaskStringWelcomeString=0x7f08006b;
        public static final int loginFailedString=0x7f08006c;
        public static final int logoutAsyncTaskStringLoggin=0x7f080069;
        public static final int main_menu=0x7f0800a8;
        public static final int more=0x7f080038;
        public static final int name=0x7f08005d;
        public static final int navbar_background_img=0x7f080010;
        public static final int networkError=0x7f08008c;
        public static final int new_post=0x7f080032;
        public static final int newpostInitDataExtension=0x7f080001;
        public static final int newpostPublishExtension=0x7f080002;
        public static final int no=0x7f080059;
        public static final int noContent=0x7f08008b;
        public static final int noInternetConnection=0x7f08008d;
        public static final int no_title_in_post=0x7f08006f;
        public static final int notes_info=0x7f0800a3;
        public static final int notification_alert_text=0x7f080019;
        public static final int notification_alert_title=0x7f080018;
        public static final int notification_preferences=0x7f080012;
        public static final int notification_title=0x7f080017;
        public static final int ok=0x7f080056;
        public static final int pages=0x7f08002d;
        public static final int password=0x7f080063;
        public static final int postListTabText=0x7f08006d;
        public static final int post_publishing_failed=0x7f080045;
        public static final int post_writing_Delete_draft=0x7f080052;
        public static final int post_writing_Post_Now=0x7f08004b;
        public static final int post_writing_Post_Scheduled=0x7f08004c;
        public static final int post_writing_Post_label=0x7f08004e;
        public static final int post_writing_Preview=0x7f080049;
        public static final int post_writing_Save_As_draft=0x7f080050;
        public static final int post_writing_Save_draft=0x7f08004f;
        public static final int post_writing_Scheduled_Publish=0x7f08004d;
        public static final int post_writing_Write_another_post=0x7f080051;
        public static final int post_writing_body_tab_hint=0x7f080040;
        public static final int post_writing_content_tab_label=0x7f080054;
        public static final int post_writing_delete_draft_dialog_msg=0x7f080047;
        public static final int post_writing_editpost=0x7f080044;
        public static final int post_writing_not_valid=0x7f08003e;
        public static final int post_writing_publishing_dialog_title=0x7f08004a;
        public static final int post_writing_showpost=0x7f080043;
        public static final int post_writing_successdialog_title=0x7f080042;
        public static final int post_writing_tags_tab_hint=0x7f08003f;
        public static final int post_writing_tags_tab_label=0x7f080055;
        public static final int post_writing_title_tab_hint=0x7f080041;
        public static final int post_writing_title_tab_label=0x7f080053;
        public static final int post_writing_to_homepage=0x7f080046;
        public static final int posts=0x7f08002c;
        public static final int preferenceReady=0x7f08000e;
        public static final int preferences_base_url_no_appid=0x7f080007;
        public static final int prefsFetchingSuffix=0x7f08000b;
        public static final int profile=0x7f080035;
        public static final int publishing_comment=0x7f080077;
        public static final int pull_to_refresh_pull_label=0x7f080099;
        public static final int pull_to_refresh_pull_text=0x7f08009d;
        public static final int pull_to_refresh_refreshing_label=0x7f08009b;
        public static final int pull_to_refresh_refreshing_text=0x7f08009f;
        public static final int pull_to_refresh_release_label=0x7f08009a;
        public static final int pull_to_refresh_release_text=0x7f08009e;
        public static final int pull_to_refresh_tap_label=0x7f08009c;
        public static final int pull_to_refresh_updated_text=0x7f0800a0;
        public static final int push_service_update_url=0x7f080011;
        public static final int quiettime_preferences_off=0x7f08001e;
        public static final int quiettime_preferences_on=0x7f08001d;
        public static final int quiettime_prefrences_categorytitle=0x7f08001b;
        public static final int quiettime_prefrences_endTime=0x7f080020;
        public static final int quiettime_prefrences_startTime=0x7f08001f;
        public static final int quiettime_prefrences_summary=0x7f08001a;
        public static final int quiettime_prefrences_title=0x7f08001c;
        public static final int quit=0x7f08005b;
        public static final int readMoreLabel=0x7f08006e;
        public static final int rememberMe=0x7f080064;
        public static final int required=0x7f080060;
        public static final int search=0x7f080036;
        public static final int searchAsyncFeedback=0x7f080090;
        public static final int searchAsyncFeedbackNoResultError=0x7f080091;
        public static final int searchExtension=0x7f080004;
        public static final int searchLabel=0x7f080088;

        public static final int settings=0x7f080034;
        public static final int service=0x7f0800a9;
        public static final int share_comment=0x7f08003a;
        public static final int share_dialog_title=0x7f080082;
        public static final int share_failed=0x7f080083;
        public static final int share_failed_twitter_text=0x7f080084;
	/** 
	 *  Option share facebook text
	 */
        public static final int share_facebook=0x7f08003c;
	/** 
	 * Option share Email text
	 */
        public static final int share_mail=0x7f08003b;
        public static final int share_progress_text=0x7f08007e;
        public static final int share_progress_title=0x7f08007d;
        public static final int share_published_fb_text=0x7f080080;
        public static final int share_published_title=0x7f08007f;
        public static final int share_published_twitter_text=0x7f080081;
	/** 
	 * Option share title
	 */
        public static final int share_title=0x7f080039;
        public static final int share_twitter=0x7f08003d;
        public static final int skipToComments=0x7f080071;
        public static final int summary_toggle_preference=0x7f080015;
        public static final int summeryDefault=0x7f080095;
        public static final int tags=0x7f08002f;
        public static final int title_list_preference=0x7f080013;
        public static final int title_toggle_preference=0x7f080014;
        public static final int tryAgain=0x7f080058;
        public static final int tumblr_id=0x7f0800a4;
        public static final int tumblr_like=0x7f0800a7;
        public static final int tumblr_note=0x7f0800a6;
        public static final int tumblr_notes=0x7f0800a5;
        public static final int tumblr_post_action=0x7f0800a1;
        public static final int twitter_callback_url_prefix=0x7f08007c;
        public static final int userName=0x7f080062;
        public static final int userNameLogin=0x7f080061;
        public static final int website=0x7f08005f;
        public static final int xmlDataReady=0x7f080094;
        public static final int xmlDownloadingError=0x7f080089;
        public static final int xmlParsingError=0x7f08008a;
        public static final int yes=0x7f08005a;
    }
    public static final class styleable {
	/** 
	  * Gallery attributes
   <p>
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #GalleryTheme_android_galleryItemBackground com.telterel.wordpress.n2011CONFERENCE58037:android_galleryItemBackground}</code></td><td>Background that will be used behind the selected item of a Gallery.</td></tr>
           </table>
           @see #GalleryTheme_android_galleryItemBackground
         */
        public static final int[] GalleryTheme=new int[]{
        	0x0101004c
        };
        /**
	  * <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground com.telterel.wordpress.n2011CONFERENCE58037:galleryItemBackground}
	  * attribute's value can be found in the {@link #GalleryTheme} array.
	  * @attr name android:galleryItemBackground
	  */
        public static final int GalleryTheme_android_galleryItemBackground=0;
    }
    public static final class style {
        public static final int CustomDialog=0x7f0a0003;
        public static final int RefreshButtonText=0x7f0a0004;
        public static final int RefreshLastUpdateText=0x7f0a0005;
        public static final int Theme_NoBackground=0x7f0a0006;
        public static final int Theme_startUpActivityTHEME=0x7f0a0002;
        public static final int myTABSTextViewHeaderStyle=0x7f0a0001;
        public static final int myTextViewHeaderStyle=0x7f0a0000;
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
        public static final int searchable=0x7f050001;
    }
}
