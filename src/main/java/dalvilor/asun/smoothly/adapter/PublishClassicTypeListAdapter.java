/*
 * A subclass that adds nothing: every call goes to ClassicTypeListAdapter, which gives the publish
 * screen its own type.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;

import java.util.List;

/**
 * 发布雷达信息时的分类列表，与 ClassicTypeListAdapter 相同。
 */
public class PublishClassicTypeListAdapter extends ClassicTypeListAdapter {

	public PublishClassicTypeListAdapter(Context context, List<String> datas) {
		super(context, datas);
	}
}
