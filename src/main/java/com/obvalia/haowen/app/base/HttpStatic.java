/*
 * Holds server endpoint addresses as string constants. Most are built by joining the GEN base with
 * a versioned path, while the upload and push addresses point at a separate host. Each is a
 * compile-time constant, so classes using them keep their own copies and must be rebuilt when a
 * base changes. Addresses ending in a slash are prefixes: the caller appends a segment, for
 * example GETGOODSORDER plus 42 gives GEN + "api/v1/user/getgoodsorder/42"; the others are used
 * whole.
 */
package com.obvalia.haowen.app.base;

//相关接口
public class HttpStatic {

    /**
     * Base for all GEN-built addresses; it ends in a slash, so each path joined to it starts
     * without one.
     */
    public static final String GEN = "https://api.qa-platform.example/";
    /**
     * Not built from GEN, so changing GEN leaves the three upload addresses and push untouched.
     */
    public static final String UPLOADFILE = "https://upload.qa-platform.example/api/v1/upload/uploadfile";
    public static final String UPLOADHEADIMG = "https://upload.qa-platform.example/api/v1/upload/uploadheadimg";//上传头像
    public static final String UPLOADWALLIMG = "https://upload.qa-platform.example/api/v1/upload/uploadwallimg";//上传墙头图
    /**
     * Root of the upload host, with a trailing slash like GEN.
     */
    public static final String push = "https://upload.qa-platform.example/";

    /**
     * Registration, login, code and password routes all sit under api/v1/token and are used
     * without a suffix, except OAUTHLOGIN.
     */
    public static final String REGISTER = GEN + "api/v1/token/register";//注册
    public static final String LOGIN = GEN + "api/v1/token/login";//登录

    /**
     * Trailing slash: the caller appends a further segment before sending.
     */
    public static final String OAUTHLOGIN = GEN + "api/v1/token/oauthlogin/";//第三方登录

    public static final String SENDCODEBYREG = GEN + "api/v1/token/sendcodebyreg";//发送的验证码
    public static final String SENDCODEBYFGPWD = GEN + "api/v1/token/sendcodebyfgpwd";//修改密码
    public static final String SETPASSWORD = GEN + "api/v1/token/setpassword"; //设置密码
    public static final String SETMOBILE = GEN + "api/v1/token/setmobile"; //绑定手机

   /**
    * Profile routes take no suffix; the education and JOD groups each pair a plain route with an
    * AUTH route, one for reading and one for updating.
    */
   public static final String GETINFO= GEN+ "api/v1/user/info";//获取个人用户信息
   public static final String UPDATEINFO= GEN+ "api/v1/user/updateinfo";//修改个人用户信息
   public static final String GETEDUCATION= GEN+ "api/v1/user/geteducation";//获取教育认证信息
    public static final String GETEDUCATIONAUTH= GEN+ "api/v1/user/geteducationauth";//获取教育认证状态信息
   public static final String UPDATEEDUCATION= GEN+ "api/v1/user/updateeducation";//更新教育信息
   public static final String UPDATEEDUCATIONAUTH= GEN+ "api/v1/user/updateeducationauth";//更新认证教育信息

    public static final String GETUSERJOD= GEN+ "api/v1/user/getuserjod";//获取职业信息
    public static final String GETUSERJODAUTH= GEN+ "api/v1/user/getuserjodauth";//获取职业认证状态信息
    public static final String UPDATEUSERJOD= GEN+ "api/v1/user/updateuserjod";//更新职业信息
    public static final String UPDATEUSERJODAUTH= GEN+ "api/v1/user/updateuserjodauth";//更新认证职业信息

    /**
     * Balance, billing and paid-consultation routes take no suffix.
     */
    public static final String GETBALANCE= GEN+ "api/v1/user/getbalance";//获取我的账户余额
    public static final String GETUSERBILINGS= GEN+ "api/v1/user/getuserbilings";//获取账户流向信息
    public static final String GETPAIDCONSULTATION= GEN+ "api/v1/user/getpaidconsultation";//获取付费回答问题
    public static final String OPENPAIDCONSULTATION= GEN+ "api/v1/user/openpaidconsultation";//打开付费回答问题

    /**
     * Single-order and delete routes end in a slash and need the target appended, while the list
     * routes ending in S take none; for example DELGOODSORDER plus 7 gives GEN +
     * "api/v1/user/delgoodsorder/7".
     */
    public static final String GETGOODSORDER= GEN+ "api/v1/user/getgoodsorder/";//获取商品订单信息
    public static final String GETGOODSORDERS= GEN+ "api/v1/user/getgoodsorders";//获取商品订单列表信息
    public static final String DELGOODSORDER= GEN+ "api/v1/user/delgoodsorder/";//删除商品订单
    public static final String GETCONSULTORDER= GEN+ "api/v1/user/getconsultorder/";//获取问题订单信息
    public static final String GETCONSULTORDERS= GEN+ "api/v1/user/getconsultorders";//获取问题订单列表
    public static final String DELCONSULTORDER= GEN+ "api/v1/user/delconsultorder/";//删除问题订单列表
    /**
     * DELCONSULT deletes the question itself, unlike DELCONSULTORDER above, and likewise takes an
     * appended segment.
     */
    public static final String DELCONSULT= GEN+ "api/v1/user/delconsult/";//删除问题
    public static final String GETFAMILYTEACHORDER= GEN+ "api/v1/user/getfamilyteachorder/";//获取家教订单信息
    public static final String GETFAMILYTEACHORDERS= GEN+ "api/v1/user/getfamilyteachorders";//获取家教订单列表
    public static final String DELFAMILYTEACHORDER= GEN+ "api/v1/user/delfamilyteachorder/";//删除家教订单列表
    /**
     * Follow and unfollow take the target appended after the slash; GETATTENTIONS returns the list
     * and takes none.
     */
    public static final String DOATTENTION= GEN+ "api/v1/user/doattention/";//用户关注
    public static final String CLOSEATTENTION= GEN+ "api/v1/user/closeattention/";//取消关注
    public static final String GETATTENTIONS= GEN+ "api/v1/user/getattentions";//获取关注列表

    /**
     * Home-page routes under api/v1/home, all used without a suffix.
     */
    public static final String GETBANNERS= GEN+ "api/v1/home/getbanners";  //获取首页广告图
    public static final String GETTOPICS= GEN+ "api/v1/home/gettopics";//获取首页话题
    public static final String POPULARBYTOPIC= GEN+ "api/v1/home/popularbytopic";//根据话题获取大家都在问
    public static final String POPULARBYUSER= GEN+ "api/v1/home/popularbyuser";//根据问答用户获取大家关注用户
    public static final String QUESTIONSBYUSER= GEN+ "api/v1/home/questionsbyuser";//根据提问用户获取大家都在问
    public static final String SUGGESTEDBYUSER= GEN+ "api/v1/home/suggestedbyuser";//根据用户获取推荐

    /**
     * Forum list routes; experience and tree-hole lists live under forum, while the two good-thing
     * lists live under goodthing.
     */
    public static final String GETHOTEXPERIENCE= GEN+ "api/v1/forum/gethotexperience";//获取热门经验列表
    public static final String GETNEWEXPERIENCE= GEN+ "api/v1/forum/getnewexperience";//获取新经验列表
    public static final String GETCOLLECTEXPERIENCE= GEN+ "api/v1/forum/getcollectexperience";//获取收藏的经验列表
    public static final String GETHOTTREEHOLE= GEN+ "api/v1/forum/gethottreehole";//获取热门树洞
    public static final String GETNEWTREEHOLE= GEN+ "api/v1/forum/getnewtreehole";//获取新树洞
    public static final String GETLISTSBYCOLLECT= GEN+ "api/v1/goodthing/getlistsbycollect";//根据收藏获取好物列表
    public static final String GETEXPERIENCEBYTOPIC = GEN+ "api/v1/forum/getexperiencebytopic";//根据话题获取经验列表
    public static final String GETLISTSBYTOPIC= GEN+ "api/v1/goodthing/getlistsbytopic";//根据话题获取好物(获得清单)

    /**
     * Detail routes ending in a slash expect the record's segment appended.
     */
    public static final String GETEXPERIENCE= GEN+ "api/v1/forum/getexperience/";//查询（修改）经验订单
    public static final String PUTEXPERIENCE= GEN+ "api/v1/forum/putexperience";//提交经验
    public static final String EXPERIENCE= GEN+ "api/v1/forum/experience/";//经验
    /**
     * Same string as EXPERIENCE, so the two differ only in what the caller appends.
     */
    public static final String COLLECTBYOK= GEN+ "api/v1/forum/experience/";//收藏帖子
    /**
     * System info pages under api/v1/system; only GETPROBLEM, the detail route, takes a suffix.
     */
    public static final String GETHELP= GEN+ "api/v1/system/gethelp";//帮助中心
    public static final String GETABOUT= GEN+ "api/v1/system/getabout";//关于我们
    public static final String GETUSERAGREEMENT= GEN+ "api/v1/system/getuseragreement";//用户协议
    public static final String GETPRIVACYAGREEMENT= GEN+ "api/v1/system/getprivacyagreement";//隐私协议
    public static final String GETCONTACTUS= GEN+ "api/v1/system/getcontactus";//联系我们
    public static final String GETPROBLEMS= GEN+ "api/v1/system/getproblems";//常见问题
    public static final String GETPROBLEM= GEN+ "api/v1/system/getproblem/";//常见问题详情

    /**
     * GETTREEHOLE and TREEHOLE take a suffix, while PUTTREEHOLE submits with none.
     */
    public static final String GETTREEHOLE= GEN+ "api/v1/forum/gettreehole/";//树洞
    public static final String PUTTREEHOLE= GEN+ "api/v1/forum/puttreehole";//提交树洞
    public static final String TREEHOLE= GEN+ "api/v1/forum/treehole/";//树洞

    /**
     * Publishing routes under api/v1/forumcontent, each ending in a slash for an appended segment;
     * TREEHOLES and EXPERIENCES differ from TREEHOLE and EXPERIENCE by this path.
     */
    public static final String GOODTHING= GEN+ "api/v1/forumcontent/goodthing/";//发表好物
    public static final String TREEHOLES= GEN+ "api/v1/forumcontent/treehole/";//发表树洞
    public static final String EXPERIENCES= GEN+ "api/v1/forumcontent/experience/";//发表经验

    public static final String GETKEYWORD= GEN+ "api/v1/goodthing/getkeyword";//关键字
    /**
     * Only the goodthing root; the caller adds the rest of the path after it.
     */
    public static final String PRAISEBYOK= GEN+ "api/v1/goodthing/";//点赞
    public static final String ISSUE= GEN+ "api/v1/goodthing/issue";//添加好物

    /**
     * GETEMBODY takes a suffix; the info, list and apply routes do not.
     */
    public static final String GETEMBODY= GEN+ "api/v1/user/getembody/";//获取实体体验
    public static final String GETEMBODYINFO= GEN+ "api/v1/user/getembodyinfo";//获取已提交实体体验
    public static final String GETEMBODYS= GEN+ "api/v1/user/getembodys";//获取实体体验列表
    public static final String APPLYEMBODY= GEN+ "api/v1/user/applyembody";//添加实体体验

    /**
     * Consult start, payment and close all end in a slash and take a segment appended, for example
     * HTPAID plus 15 gives GEN + "api/v1/consult/paid/15".
     */
    public static final String HTSTART = GEN + "api/v1/consult/start/"; //发起咨询
    public static final String HTPAID = GEN + "api/v1/consult/paid/"; //咨询支付
    public static final String HTOVER = GEN + "api/v1/consult/over/"; //关闭问题

    public static final String PUTQUESTPLACEORDER = GEN + "api/v1/consult/putquestplaceorder"; //提交问题
    /**
     * Takes a segment appended after the slash.
     */
    public static final String USERHOME = GEN + "api/v1/userhome/"; //用户详细信息

    /**
     * From here to the good-thing block, each subject has a put route with no suffix and get,
     * praise-ok and praise-close routes ending in a slash; tree hole, experience and goods also
     * have a keyword route outside api/v1/comment.
     */
    public static final String GETKEYWORDBYTREEHOLE = GEN+ "api/v1/forum/getkeywordbytreehole";//树洞关键字
    public static final String PUTBYTREEHOLE = GEN+ "api/v1/comment/putbytreehole";//树洞评论
    public static final String GETBYTREEHOLE = GEN+ "api/v1/comment/getbytreehole/";//获取树洞评论
    public static final String PRAISEOKBYTREEHOLE = GEN+ "api/v1/comment/praiseokbytreehole/";//树洞好评
    public static final String PRAISECLOSEBYTREEHOLE = GEN+ "api/v1/comment/praiseclosebytreehole/";//树洞差评

    public static final String GETKEYWORDBYEXPERIENCE = GEN+ "api/v1/forum/getkeywordbyexperience";//直谈体会关键字
    public static final String PUTBYEXPERIENCE = GEN+ "api/v1/comment/putbyexperience";//直谈体会评论
    public static final String GETBYEXPERIENCE = GEN+ "api/v1/comment/getbyexperience/";//获取直谈体会评论
    public static final String PRAISEOKBYEXPERIENCE = GEN+ "api/v1/comment/praiseokbyexperience/";//直谈体会好评
    public static final String PRAISECLOSEBYEXPERIENCE = GEN+ "api/v1/comment/praiseclosebyexperience/";//直谈体会差评

    public static final String GETKEYWORDBYGOODS = GEN+ "api/v1/goods/getkeywordbygoods";//商品关键字
    public static final String PUTBYGOODS = GEN+ "api/v1/comment/putbygoods";//商品评论
    public static final String GETBYGOODS = GEN+ "api/v1/comment/getbygoods/";//获取商品评论
    public static final String PRAISEOKBYGOODS = GEN+ "api/v1/comment/praiseokbygoods/";//商品评论好评
    public static final String PRAISECLOSEBYGOODS = GEN+ "api/v1/comment/praiseclosebygoods/";//商品评论差评

    /**
     * Consult and family-teach comments have no keyword route of their own.
     */
    public static final String PUTBYCONSULT = GEN+ "api/v1/comment/putbyconsult";//问题评论
    public static final String GETBYCONSULT = GEN+ "api/v1/comment/getbyconsult/";//获取问题评论
    public static final String PRAISEOKBYCONSULT = GEN+ "api/v1/comment/praiseokbyconsult/";//问题评论好评
    public static final String PRAISECLOSEBYCONSULT = GEN+ "api/v1/comment/praiseclosebyconsult/";//问题评论差评

    public static final String PUTBYFAMILYTEACH = GEN+ "api/v1/comment/putbyfamilyteach";//家教评论
    public static final String GETBYFAMILYTEACH = GEN+ "api/v1/comment/getbyfamilyteach/";//获取家教评论
    public static final String PRAISEOKBYFAMILYTEACH = GEN+ "api/v1/comment/praiseokbyfamilyteach/";//家教评论好评
    public static final String PRAISECLOSEBYFAMILYTEACH = GEN+ "api/v1/comment/praiseclosebyfamilyteach/";//家教评论差评

    /**
     * User keyword search under api/v1/home, no suffix.
     */
    public static final String GETUSERBYKEYWORD = GEN+ "api/v1/home/getuserbykeyword";//用户关键字

    /**
     * Message routes; the unread count and the three category lists take no suffix.
     */
    public static final String GETUNREADCOUNT = GEN+ "api/v1/message/getunreadcount";//获取未读消息数量
    public static final String BYCONSULT = GEN+ "api/v1/message/byconsult";//问题
    public static final String BYSYSTEM = GEN+ "api/v1/message/bysystem";//系统
    public static final String BYBAR = GEN+ "api/v1/message/bybar";//互动

    public static final String COMPLAINT = GEN+ "api/v1/user/complaint";//投诉

    /**
     * Only NEWCHAT takes a suffix; the list and content routes do not.
     */
    public static final String CHATLISTS = GEN+ "api/v1/chat/lists";//获取私信列表
    public static final String NEWCHAT = GEN+ "api/v1/chat/newchat/";//获取新私信列表
    public static final String CONTENT = GEN+ "api/v1/chat/content";//私信内容

    /**
     * Comment routes for good things, following the same put, get and praise layout as the blocks
     * above.
     */
    public static final String PUTBYGOODTHING = GEN+ "api/v1/comment/putbygoodthing";
    public static final String GETBYGOODTHING = GEN+ "api/v1/comment/getbygoodthing/";
    public static final String PRAISEOKBYGOODTHING = GEN+ "api/v1/comment/praiseokbygoodthing/";
    public static final String PRAISECLOSEBYGOODTHING = GEN+ "api/v1/comment/praiseclosebygoodthing/";

    /**
     * EDIT and SHOPDETAIL are the same goods root, so the caller's appended path alone tells edit
     * from detail.
     */
    public static final String APPEND = GEN+ "api/v1/goods/append";//添加商品
    public static final String BUYGOODS = GEN+ "api/v1/goods/buygoods";//购买商品
    public static final String EDIT = GEN+ "api/v1/goods/";//编辑商品
    public static final String SHOPDETAIL = GEN+ "api/v1/goods/";//商品详情
    /**
     * Goods list routes take no suffix.
     */
    public static final String GETGOODSLISTS = GEN+ "api/v1/goods/getgoodslists";//获取商品列表
    public static final String GETUSERGOODS = GEN+ "api/v1/goods/getusergoods";//获取用户商品
    public static final String GETUSERBUYGOODS = GEN+ "api/v1/goods/getuserbuygoods";//获取用户购买的商品

    /**
     * Family-teach routes: PUTBYTEACH, PUTBYSTUDENT, OVER, GETDISCIPLINES, both OUTBY routes and
     * STARTJIAJIAO end in a slash and take a segment; the rest, including PAY, take none.
     */
    public static final String GETMYTEACHERS = GEN+ "api/v1/familyteach/getmyteachers";//我的老师
    public static final String GETMYSTUDENTS = GEN+ "api/v1/familyteach/getmystudents";//我的学生
    public static final String PUTBYTEACH = GEN+ "api/v1/familyteach/putbyteach/";//老师点评学生
    public static final String PUTBYSTUDENT = GEN+ "api/v1/familyteach/putbystudent/";//学生点评老师
    public static final String OVER = GEN+ "api/v1/familyteach/over/";
    public static final String APPLYTEACH = GEN+ "api/v1/familyteach/applyteach";//申请成为老师
    public static final String GETTEACHMETHOD = GEN+ "api/v1/familyteach/getteachmethod";//根据学科获取教法
    public static final String GETPHASES = GEN+ "api/v1/familyteach/getphases";//获取学科
    public static final String GETTEACHERS = GEN+ "api/v1/familyteach/getteachers";//获取老师
    public static final String GETDISCIPLINES = GEN+ "api/v1/familyteach/getdisciplines/";//查询
    public static final String APPLYSTUDENT = GEN+ "api/v1/familyteach/applystudent";//申请当学生
    public static final String OUTBYTEACH = GEN+ "api/v1/familyteach/outbyteach/";//老师结束当前学生学业
    public static final String OUTBYSTUDENT = GEN+ "api/v1/familyteach/outbystudent/";//学生结束当前老师学业
    public static final String GETSTUDENTS = GEN+ "api/v1/familyteach/getstudents";//学生列表
    public static final String GETDEUCATIONBYEDUCATION = GEN+ "api/v1/familyteach/getdeucationbyeducation";//根据教育经历获取教育方向
    /**
     * Takes a segment, for example STARTJIAJIAO plus 3 gives GEN + "api/v1/familyteach/start/3";
     * PAY below takes none.
     */
    public static final String STARTJIAJIAO = GEN+ "api/v1/familyteach/start/";
    public static final String PAY = GEN+ "api/v1/familyteach/pay";

    /**
     * Price and industry lookups under api/v1/home, no suffix.
     */
    public static final String GETPRICES = GEN+ "api/v1/home/getprices"; //获取价位
    public static final String GETINDUSTRYS = GEN+ "api/v1/home/getindustrys"; //获取行业

}
