/*
 * Holds the server endpoint URLs in one table. Each public constant joins the shared BASE_URL
 * prefix (scheme, host and port) with a path under /AntWithPig/. The path is grouped by a
 * controller segment such as User, Easemob, NameCard, PigStyTalk, Common, Crowdfunding,
 * PurpleTask, RadarInfo, Wallet, MsgCenter or App. The class has no state and no methods, so
 * callers read the fields directly and hand them to whatever code sends the request. Every field
 * is a compile-time constant built only from string literals and BASE_URL, so the compiler folds
 * each into one literal and inlines it into the classes that use it; a change here needs those
 * classes recompiled.
 */
package dalvilor.asun.smoothly.http;

/**
 * Declared as a plain non-final class with the implicit public constructor; since every member is
 * static, an instance carries nothing and references through the class name are enough.
 */
public class IService {


    /**
     * Shared prefix with scheme, host and port and no trailing slash; every path below starts with
     * a slash, so each concatenation yields exactly one separator between authority and path.
     */
    public static final String BASE_URL = "https://203.0.113.10:806";

    public static final String SendValidCode = BASE_URL + "/AntWithPig/User/SendValidCode";//申请验证码

    /**
     * The field and its path segment are both spelled Registy; the string sent is what reaches the
     * server, so renaming the field leaves requests unchanged but editing the path does not.
     */
    public static final String Registy = BASE_URL + "/AntWithPig/User/Registy";

    public static final String Login = BASE_URL + "/AntWithPig/User/Login";

    public static final String Logout = BASE_URL + "/AntWithPig/User/Logout";

    public static final String ResetPassword = BASE_URL + "/AntWithPig/User/ResetPassword";

    /**
     * The field name differs from its endpoint, which ends in GetSchoolList; match server routes
     * by the path text, not by the field name.
     */
    public static final String GetSchools = BASE_URL + "/AntWithPig/User/GetSchoolList";//获取学校列表

    public static final String SetUserSchool = BASE_URL + "/AntWithPig/User/SetUserSchool";//设置用户学校

    /**
     * Maps to the path segment IsStudent under User, not to a segment named SetIsStudent.
     */
    public static final String SetIsStudent = BASE_URL + "/AntWithPig/User/IsStudent";//设置用户校园与社会人士

    public static final String SetAccountInfo = BASE_URL + "/AntWithPig/User/SetAccountInfo";//设置用户信息

    /**
     * The Easemob entries carry a Url suffix on the field name, unlike the User entries above; the
     * suffix is never part of the path.
     */
    public static final String GetUserinfoFromEasemobUrl = BASE_URL + "/AntWithPig/Easemob/GetUserinfoFromEasemob";//通过用户环信id获取个人信息

    public static final String getUserSchoolChatRoomIDUrl = BASE_URL + "/AntWithPig/Easemob/getUserSchoolChatRoomID";//获取用户聊天室ID列表

    public static final String AddFriendForEasemobUrl = BASE_URL + "/AntWithPig/Easemob/AddFriendForEasemob";

    /**
     * The field is named after a friend relation, but the request goes to DelFriendForEasemob
     * under the Easemob controller.
     */
    public static final String delMyFriendRelateUrl = BASE_URL + "/AntWithPig/Easemob/DelFriendForEasemob";

    public static final String UpdateGenderUrl = BASE_URL + "/AntWithPig/User/UpdateGender";

    public static final String ChangePhone = BASE_URL + "/AntWithPig/User/ChangePhone";

    /**
     * NameCard controller entries start here, covering profile reads and the head image, nickname,
     * signature, attention and VIP updates.
     */
    public static final String QueryNameCardUrl = BASE_URL + "/AntWithPig/NameCard/QueryNameCard";

    public static final String UpdateUserHeadImgUrl = BASE_URL + "/AntWithPig/NameCard/UpdateUserHeadImg";

    public static final String UpdateMyNickNameUrl = BASE_URL + "/AntWithPig/NameCard/UpdateMyNickName";

    public static final String UpdateMySignUrl = BASE_URL + "/AntWithPig/NameCard/UpdateMySign";

    public static final String AttentionUserUrl = BASE_URL + "/AntWithPig/NameCard/AttentionUser";

    public static final String ApplayVipUrl = BASE_URL + "/AntWithPig/NameCard/ApplayVip";

    public static final String RemoveMyVipCertUrl = BASE_URL + "/AntWithPig/NameCard/RemoveMyVipCert";//移除vip认证

    /**
     * The PigStyTalk paths mix leading capitals (PubNewTalk) and lower case (queryPigStyDetail);
     * the letter case is part of the URL as sent, so copy it exactly.
     */
    public static final String PubNewTalkUrl = BASE_URL + "/AntWithPig/PigStyTalk/PubNewTalk";

    public static final String queryPigStyDetailUrl = BASE_URL + "/AntWithPig/PigStyTalk/queryPigStyDetail";

    /**
     * Common controller entry; the Common paths are spread among the other groups rather than
     * listed together, so look at the path segment to tell which controller a field hits.
     */
    public static final String GetUploadPolicyUrl = BASE_URL + "/AntWithPig/Common/GetUploadPolicy";

    public static final String GetCrowdfundingListUrl = BASE_URL + "/AntWithPig/Crowdfunding/GetCrowdfundingList";//获取众筹列表

    public static final String getIntroOfCrowdfundingUrl = BASE_URL + "/AntWithPig/Crowdfunding/getIntroOfCrowdfunding";//获取众筹上半部分

    public static final String GetCrowdfundingDetailUrl = BASE_URL + "/AntWithPig/Crowdfunding/GetCrowdfundingDetail";//获取众筹详情

    /**
     * Although it sits after the Crowdfunding entries, this targets the PigStyTalk controller.
     */
    public static final String QueryPigStyTalkWithCommentsUrl = BASE_URL + "/AntWithPig/PigStyTalk/queryPigStyTalkWithComments";//查询众筹，粉友圈，评论

    public static final String queryTalkCommentsUrl = BASE_URL + "/AntWithPig/PigStyTalk/queryTalkComments";//查询粉友圈的评论

    public static final String queryMemberCenterTalkUrl = BASE_URL + "/AntWithPig/PigStyTalk/queryMemberCenterTalk";//查询个人中心

    public static final String QueryAttentionTalkUrl = BASE_URL + "/AntWithPig/PigStyTalk/queryAttentionTalk";//查询关注的

    public static final String PubTalkCommentsV2Url = BASE_URL + "/AntWithPig/PigStyTalk/PubTalkCommentsV2";//评论

    public static final String TalkILikeUrl = BASE_URL + "/AntWithPig/PigStyTalk/TalkILike";//点赞

    public static final String RecallLikeUrl = BASE_URL + "/AntWithPig/PigStyTalk/RecallLike";//取消点赞

    public static final String DeleteTalkUrl = BASE_URL + "/AntWithPig/PigStyTalk/DeleteTalk";//删除记录

    public static final String deleteSelfPubCommentUrl = BASE_URL + "/AntWithPig/PigStyTalk/deleteSelfPubComment";//删除自己发布的评论

    public static final String getShareUrl = BASE_URL + "/AntWithPig/Common/getShareUrl";//分享地址

    /**
     * This field and queryTalkUnReadMsgUrl carry the same note but point at different paths,
     * queryTalkNewMsgInfo and queryTalkUnReadMsg; choose by path.
     */
    public static final String queryTalkNewMsgInfoUrl = BASE_URL + "/AntWithPig/PigStyTalk/queryTalkNewMsgInfo";//未读记录

    public static final String queryTalkReadedMsgUrl = BASE_URL + "/AntWithPig/PigStyTalk/queryTalkReadedMsg";//已读记录

    public static final String queryTalkUnReadMsgUrl = BASE_URL + "/AntWithPig/PigStyTalk/queryTalkUnReadMsg";//未读记录

    public static final String emptyAllMsgUrl = BASE_URL + "/AntWithPig/PigStyTalk/emptyAllMsg";//清空全部未读

    public static final String ConfirmUploadCompleteUrl = BASE_URL + "/AntWithPig/PigStyTalk/ConfirmUploadComplete";//上传完成

    public static final String getQiniuDownloadUrl = BASE_URL + "/AntWithPig/Common/GetQiniuDownloadUrl";//下载七牛文件

    public static final String requestPayParamsUrl = BASE_URL + "/AntWithPig/Common/RequestPayParams";//下载充值签名数据

    /**
     * PurpleTask controller entries start here and run through GetTaskLogUrl; each path segment
     * matches the field name minus its Url suffix, apart from the leading case.
     */
    public static final String PubTaskCommentsUrl = BASE_URL + "/AntWithPig/PurpleTask/PubTaskComments";//任务评论

    public static final String PubNewTaskUrl = BASE_URL + "/AntWithPig/PurpleTask/PubNewTask";//发布任务

    public static final String QueryPurpleTaskUrl = BASE_URL + "/AntWithPig/PurpleTask/queryPurpleTask";//查询任务

    public static final String QueryTaskCommentsUrl = BASE_URL + "/AntWithPig/PurpleTask/queryTaskComments";//查询任务评论

    public static final String QueryMyOwnTaskUrl = BASE_URL + "/AntWithPig/PurpleTask/queryMyOwnTask";//查询发布的任务

    public static final String AntAcceptTaskUrl = BASE_URL + "/AntWithPig/PurpleTask/AntAcceptTask";//蚂蚁接收任务

    public static final String QueryMyAcceptTaskUrl = BASE_URL + "/AntWithPig/PurpleTask/queryMyAcceptTask";//查询我接收的任务

    public static final String QueryAttentionTaskUrl = BASE_URL + "/AntWithPig/PurpleTask/queryAttentionTask";//查询我关注的的任务

    public static final String HideMyTaskUrl = BASE_URL + "/AntWithPig/PurpleTask/HideMyTask";//隐藏自己的任务

    public static final String CancelByPigUrl = BASE_URL + "/AntWithPig/PurpleTask/CancelByPig";//取消任务

    public static final String GiveupByAntUrl = BASE_URL + "/AntWithPig/PurpleTask/GiveupByAnt";//放弃任务

    public static final String ConfirmTaskFinishUrl = BASE_URL + "/AntWithPig/PurpleTask/ConfirmTaskFinish";//确认任务完成

    public static final String CancelUnacceptMultiTaskUrl = BASE_URL + "/AntWithPig/PurpleTask/CancelUnacceptMultiTask";//取消未被接收的多人任务

    public static final String RepublishTaskUrl = BASE_URL + "/AntWithPig/PurpleTask/RepublishTask";//重新发布

    public static final String GetTaskLogUrl = BASE_URL + "/AntWithPig/PurpleTask/GetTaskLog";//任务动态

    /**
     * RadarInfo controller entries start here.
     */
    public static final String GetRadarInfoTypesUrl = BASE_URL + "/AntWithPig/RadarInfo/GetRadarInfoTypes";//雷达分类

    public static final String QueryRadarInfoUrl = BASE_URL + "/AntWithPig/RadarInfo/queryRadarInfo";//雷达信息

    public static final String PubNewRadarInfoUrl = BASE_URL + "/AntWithPig/RadarInfo/PubNewRadarInfo";//发布雷达信息

    public static final String PubRadarInfoCommentsUrl = BASE_URL + "/AntWithPig/RadarInfo/PubRadarInfoComments";//雷达评论信息

    /**
     * The field name and the path both use the spelling queryRadarInofComments, and the route is
     * matched by that exact text.
     */
    public static final String QueryRadarInofCommentsUrl = BASE_URL + "/AntWithPig/RadarInfo/queryRadarInofComments";//雷达评论信息查询

    public static final String QueryMyRadarInfoUrl = BASE_URL + "/AntWithPig/RadarInfo/queryMyRadarInfo";//查询我的雷达信息

    public static final String UpMyRadarInfoUrl = BASE_URL + "/AntWithPig/RadarInfo/upMyRadarInfo";//顶我的雷达信息

    public static final String DeleteRadarInfoUrl = BASE_URL + "/AntWithPig/RadarInfo/DeleteRadarInfo";//删除我的雷达信息

    /**
     * Wallet controller entries start here; their path segments begin with a lower-case letter
     * (modifyPayPassword) while the field names are capitalised.
     */
    public static final String ModifyPayPasswordUrl= BASE_URL + "/AntWithPig/Wallet/modifyPayPassword";//钱包修改支付密码

    public static final String SetPayPasswordUrl= BASE_URL + "/AntWithPig/Wallet/setPayPassword";//钱包设置支付密码

    public static final String QueryMyWalletInfoUrl= BASE_URL + "/AntWithPig/Wallet/queryMyWalletInfo";//我的钱包信息

    public static final String RequestDepositParamsUrl= BASE_URL + "/AntWithPig/Wallet/requestDepositParams";//钱包信息存入请求参数

    public static final String WalletWithdrawUrl= BASE_URL + "/AntWithPig/Wallet/walletWithdraw";//钱包提现

    public static final String QueryWalletTradeRecordUrl= BASE_URL + "/AntWithPig/Wallet/queryWalletTradeRecord";//交易记录查询

    /**
     * MsgCenter controller entries start here; DelMsg and QueryMsg keep capitalised path segments.
     */
    public static final String QueryMsgUrl= BASE_URL + "/AntWithPig/MsgCenter/QueryMsg";//通知消息查询

    public static final String DelMsgUrl= BASE_URL + "/AntWithPig/MsgCenter/DelMsg";//通知消息删除

    /**
     * Lies between MsgCenter entries but resolves under the User controller.
     */
    public static final String AddPayCodeUrl= BASE_URL + "/AntWithPig/User/AddPayCode";//授权码

    /**
     * The field name leaves out the V2 that the path carries, so requests go to getMsgDetailV2.
     */
    public static final String getMsgDetailUrl= BASE_URL + "/AntWithPig/MsgCenter/getMsgDetailV2";//获取相关消息详情

    public static final String CheckAllMsgReadUrl= BASE_URL + "/AntWithPig/MsgCenter/CheckAllMsgRead";//获取看所有消息为已读

    public static final String MarkAllMsgReadUrl= BASE_URL + "/AntWithPig/MsgCenter/MarkAllMsgRead";//获取设Key所有消息为已读

    public static final String MarkMsgReadUrl= BASE_URL + "/AntWithPig/MsgCenter/MarkMsgRead";//获取给key设置消息为已读

    /**
     * Returns to the Common controller, as the path segment shows.
     */
    public static final String FeedBackSchoolUrl= BASE_URL + "/AntWithPig/Common/FeedBackSchool";//增加院校或专业

    public static final String JoinCrowdFundingUrl= BASE_URL + "/AntWithPig/Crowdfunding/JoinCrowdFunding";//参加众筹

    public static final String QueryMySupportCrowdFundingUrl= BASE_URL + "/AntWithPig/Crowdfunding/QueryMySupportCrowdFunding";//查询我参加的众筹支付状态

    /**
     * Resolves to GetApkLastVersion under App, the only App-controller constant in this class.
     */
    public static final String VersionUrl= BASE_URL + "/AntWithPig/App/GetApkLastVersion";//获取版本信息

    /**
     * Like the earliest User fields, this and the next constant have no Url suffix; both sit under
     * User.
     */
    public static final String SendForgetPasswordValid= BASE_URL + "/AntWithPig/User/SendForgetPasswordValid";//发送忘记密码验证码

    public static final String CheckForgetPasswordValid= BASE_URL + "/AntWithPig/User/CheckForgetPasswordValid";//验证忘记密码验证码

    /**
     * The path segment starts lower case (delUnpaySupportCrowdFunding) while the field is
     * capitalised; the extra space before the plus sign changes nothing in the value.
     */
    public static final String DelUnpaySupportCrowdFundingUrl= BASE_URL  + "/AntWithPig/Crowdfunding/delUnpaySupportCrowdFunding";//删除未支付众筹订单

    public static final String SendEmailValidCodeUrl= BASE_URL  + "/AntWithPig/Wallet/sendEmailValidCode";//发送邮箱验证码

    public static final String CheckMailCodeUrl= BASE_URL  + "/AntWithPig/Wallet/checkMailCode";//验证邮箱验证码

    public static final String SetNewPayPassUrl= BASE_URL  + "/AntWithPig/Wallet/setNewPayPass";//设置新密码

    public static final String SendResetPayValidCodeUrl= BASE_URL  + "/AntWithPig/Wallet/sendResetPayValidCode";//发送重置支付密码验证码

    public static final String CheckResetPayValidCodeUrl= BASE_URL  + "/AntWithPig/Wallet/checkResetPayValidCode";//检查重置支付密码验证码

    /**
     * Common controller again, placed among Wallet entries.
     */
    public static final String ComplainReportUrl= BASE_URL  + "/AntWithPig/Common/ComplainReport";//举报投诉

    public static final String SendSetPayPassValidCodeUrl= BASE_URL  + "/AntWithPig/Wallet/sendSetPayPassValidCode";//设置支付密码验证码

    public static final String PayforUsingWalletUrl= BASE_URL  + "/AntWithPig/Wallet/payforUsingWallet";//钱包支付

    /**
     * The last constant. New endpoints should keep the same BASE_URL plus literal form so they
     * stay compile-time constants like the rest.
     */
    public static final String GetWalletTradeTypesUrl= BASE_URL  + "/AntWithPig/Wallet/getWalletTradeTypes";//交易类型

}
