/*
 * Keeps a local list of posted records as one JSON array string in CacheUtils under the key
 * "PublishTalkData". PackDta turns one record and its comments into a JSONObject and passes it to
 * saveDataForPublishTalk, which appends it to the stored array. deleteDataForPublishTalkById
 * rewrites the array without the entries matching an ID, and getAllDataForPublishTalk parses every
 * entry back into RecordEntity and CommentEntity objects. Each method reads the whole string,
 * changes it and writes it back, so the key names written by PackDta must match the ones read
 * back.
 */
package dalvilor.asun.smoothly.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.bean.RecordEntity;

public class JsonDbUtils {

    /**
     * issuerImages and commentDatas must be non-null, because their sizes are read directly.
     * Android's org.json removes a key when put is given a null value, so a null String field
     * leaves its key out, and getAllDataForPublishTalk then fails on that missing key.
     */
    public static void PackDta(
            Context context,
            String ID,  //记录ID，本地要做唯一性标记
            String issuerID,//发布者ID
            String issuerName,//发布者名字
            String issuerHeadIcon,//发布者头像
            boolean isAhthen,//是否认证用户
            String issuerContent,//发布内容
            List<String> issuerImages,//发布的图片
            int commentNumber,//评论数
            int praiseNumber,//点赞数
            boolean isPraised,//是否点赞
            String issuerTime,//发布时间、记录时间
            String commentsIsShow,//是否显示评论列表
            String startcommentid,//加载更多评论时的开始ID
            List<CommentEntity> commentDatas,//评论数据
            boolean bMoreCommentData//是否还拥有更多评论数据
    ) {

        JSONObject publishTalkDataObject = new JSONObject();

        try {
            //记录ID，本地要做唯一性标记
            publishTalkDataObject.put("ID", ID);

            //发布者ID
            publishTalkDataObject.put("issuerID", issuerID);
            //发布者名字
            publishTalkDataObject.put("issuerName", issuerName);
            //发布者头像
            publishTalkDataObject.put("issuerHeadIcon", issuerHeadIcon);
            //是否认证用户
            publishTalkDataObject.put("isAhthen", isAhthen);
            //发布内容
            publishTalkDataObject.put("issuerContent", issuerContent);
            //发布的图片
            JSONArray issuerImagesArray = new JSONArray();
            // Images are stored as a plain string array in list order, and they are read back in
            // that same order.
            for (int i = 0; i < issuerImages.size(); i++) {
                issuerImagesArray.put(issuerImages.get(i));
            }
            publishTalkDataObject.put("issuerImages", issuerImagesArray);
            //评论数
            publishTalkDataObject.put("commentNumber", commentNumber);
            //点赞数
            publishTalkDataObject.put("praiseNumber", praiseNumber);
            //是否点赞
            publishTalkDataObject.put("isPraised", isPraised);
            //记录时间/发布时间
            publishTalkDataObject.put("issuerTime", issuerTime);
            //是否显示评论列表
            publishTalkDataObject.put("commentsIsShow", commentsIsShow);
            //开始加载更多的ID
            publishTalkDataObject.put("startcommentid", startcommentid);
            //是否还有更多评论数据
            publishTalkDataObject.put("bMoreCommentData", bMoreCommentData);
            //评论数据
            JSONArray commentDatasArray = new JSONArray();
            for (int i = 0; i < commentDatas.size(); i++) {
                JSONObject commentDatasObject = new JSONObject();
                // Each comment keeps only these five fields. CreateTime is read back with getLong,
                // so it must be stored as a number or a numeric string.
                commentDatasObject.put("ID", commentDatas.get(i).getID());
                commentDatasObject.put("commentName", commentDatas.get(i).getCommentName());
                commentDatasObject.put("commentContent", commentDatas.get(i).getCommentContent());
                commentDatasObject.put("UserID", commentDatas.get(i).getUserID());
                commentDatasObject.put("CreateTime", commentDatas.get(i).getCreateTime());
                commentDatasArray.put(commentDatasObject);
            }
            publishTalkDataObject.put("commentDatas", commentDatasArray);

            // The record is saved only after every put has succeeded, so when a JSONException
            // occurs, a partly built record is never stored.
            saveDataForPublishTalk(context, publishTalkDataObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存发布说说的数据
     */
    public static void saveDataForPublishTalk(Context context, JSONObject object) {

        // When StringUtils.isEmpty reports the stored string empty, a new one-element array is
        // started. Otherwise the object is appended with no check for an existing entry with the
        // same ID, so saving a record twice stores two copies.
        String publishTalkDataArrayStr = CacheUtils.getString(context, "PublishTalkData");

        if (!StringUtils.isEmpty(publishTalkDataArrayStr)) {

            try {
                // If the stored string cannot be parsed, the exception is printed, the new object
                // is dropped and the stored string stays as it was.
                JSONArray publishTalkDataArray = new JSONArray(publishTalkDataArrayStr);

                publishTalkDataArray.put(object);

                CacheUtils.putString(context, "PublishTalkData", publishTalkDataArray.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            JSONArray newPublishTalkDataArray = new JSONArray();

            newPublishTalkDataArray.put(object);

            CacheUtils.putString(context, "PublishTalkData", newPublishTalkDataArray.toString());
        }

    }

    /**
     * 删除发布说说的数据By id
     */
    public static void deleteDataForPublishTalkById(Context context, String ID) {

        // Every entry whose ID differs from the given one is kept, so all duplicates with that ID
        // are removed. The filtered array is written back even when nothing matched. ID must be
        // non-null because equals is called on it. An empty store or a parse error leaves the
        // stored string unchanged.
        String publishTalkDataArrayStr = CacheUtils.getString(context, "PublishTalkData");

        if (!StringUtils.isEmpty(publishTalkDataArrayStr)) {
            try {
                JSONArray publishTalkDataArray = new JSONArray(publishTalkDataArrayStr);

                JSONArray newPublishTalkDataArray = new JSONArray();

                for (int i = 0; i < publishTalkDataArray.length(); i++) {

                    JSONObject publishTalkDataObject = publishTalkDataArray.getJSONObject(i);
                    String mID = publishTalkDataObject.getString("ID");
                    // For example, with stored IDs a, b, a and ID "a", only the b entry is kept.
                    if (!ID.equals(mID)) {
                        newPublishTalkDataArray.put(publishTalkDataObject);
                    }
                }

                CacheUtils.putString(context, "PublishTalkData", newPublishTalkDataArray.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * 获取所有的发布说说数据
     */
    public static List<RecordEntity> getAllDataForPublishTalk(Context context) {

        // Returns null rather than an empty list when the store is empty or any entry fails to
        // parse. The catch sits outside the loop, so one bad or incomplete entry discards the
        // whole result instead of just being skipped.
        String publishTalkDataArrayStr = CacheUtils.getString(context, "PublishTalkData");

        if (!StringUtils.isEmpty(publishTalkDataArrayStr)) {

            try {
                JSONArray publishTalkDataArray = new JSONArray(publishTalkDataArrayStr);

                List<RecordEntity> list = new ArrayList<>();

                for (int i = 0; i < publishTalkDataArray.length(); i++) {

                    JSONObject publishTalkDataObject = publishTalkDataArray.getJSONObject(i);
                    // getString turns non-string values into text. getBoolean, getInt and getLong
                    // need a value of that type or a string they can parse, and every getter
                    // throws on a missing key.
                    String recordID = publishTalkDataObject.getString("ID");
                    String issuerID = publishTalkDataObject.getString("issuerID");
                    String issuerName = publishTalkDataObject.getString("issuerName");
                    String issuerHeadIcon = publishTalkDataObject.getString("issuerHeadIcon");
                    boolean isAhthen = publishTalkDataObject.getBoolean("isAhthen");
                    String issuerContent = publishTalkDataObject.getString("issuerContent");

                    JSONArray issuerImagesArray = publishTalkDataObject.getJSONArray("issuerImages");

                    List<String> issuerImages = new ArrayList<>();

                    for (int j = 0; j < issuerImagesArray.length(); j++) {
                        String issuerImagesItem = issuerImagesArray.getString(j);
                        issuerImages.add(issuerImagesItem);
                    }

                    int commentNumber = publishTalkDataObject.getInt("commentNumber");
                    int praiseNumber = publishTalkDataObject.getInt("praiseNumber");
                    boolean isPraised = publishTalkDataObject.getBoolean("isPraised");
                    String issuerTime = publishTalkDataObject.getString("issuerTime");
                    String commentsIsShow = publishTalkDataObject.getString("commentsIsShow");
                    String startcommentid = publishTalkDataObject.getString("startcommentid");
                    boolean bMoreCommentData = publishTalkDataObject.getBoolean("bMoreCommentData");

                    JSONArray commentDatasArray = publishTalkDataObject.getJSONArray("commentDatas");
                    List<CommentEntity> commentDatas = new ArrayList<>();

                    for (int j = 0; j < commentDatasArray.length(); j++) {

                        JSONObject commentDatasObject = commentDatasArray.getJSONObject(j);
                        String ID = commentDatasObject.getString("ID");
                        String commentName = commentDatasObject.getString("commentName");
                        String commentContent = commentDatasObject.getString("commentContent");
                        String UserID = commentDatasObject.getString("UserID");
                        long CreateTime = commentDatasObject.getLong("CreateTime");

                        CommentEntity commentEntity = new CommentEntity();
                        commentEntity.setID(ID);
                        commentEntity.setCommentContent(commentContent);
                        commentEntity.setCommentName(commentName);
                        commentEntity.setUserID(UserID);
                        commentEntity.setCreateTime(CreateTime);

                        commentDatas.add(commentEntity);
                    }


                    // Fields are copied one by one, and the stored "ID" becomes recordID. A key
                    // added to PackDta needs a matching read and setter here, or it is lost on
                    // load.
                    RecordEntity recordEntity = new RecordEntity();
                    recordEntity.setAhthen(isAhthen);
                    recordEntity.setbMoreCommentData(bMoreCommentData);
                    recordEntity.setCommentDatas(commentDatas);
                    recordEntity.setCommentNumber(commentNumber);
                    recordEntity.setCommentsIsShow(commentsIsShow);
                    recordEntity.setIssuerContent(issuerContent);
                    recordEntity.setIssuerHeadIcon(issuerHeadIcon);
                    recordEntity.setIssuerID(issuerID);
                    recordEntity.setIssuerImages(issuerImages);
                    recordEntity.setIssuerName(issuerName);
                    recordEntity.setIssuerTime(issuerTime);
                    recordEntity.setPraised(isPraised);
                    recordEntity.setPraiseNumber(praiseNumber);
                    recordEntity.setRecordID(recordID);
                    recordEntity.setStartcommentid(startcommentid);

                    list.add(recordEntity);
                }

                return list;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return null;
    }


}
