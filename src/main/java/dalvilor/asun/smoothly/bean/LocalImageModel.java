/*
 * Holds one image in a picker grid. An empty path turns the entry into the "add image" button.
 * getPathLoad turns the stored path into something Glide can load, and equality is based only on
 * the path.
 */
package dalvilor.asun.smoothly.bean;

import java.io.Serializable;

import dalvilor.asun.smoothly.utils.StringUtils;

/**
 * 本地图片实体类，路径为空时为"添加图片"按钮
 */
public class LocalImageModel implements Serializable {
	private String path;//图片绝对路径（或网络地址）
	private boolean selected;//是否选中

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isAddImage() {
		return StringUtils.isEmpty(path);
	}
	//Glide可加载的地址，"添加图片"按钮为空
	public String getPathLoad() {
		if (isAddImage()) {
			return "";
		}
		return path.startsWith("http") ? path : "file://" + path;
	}

	@Override
	public boolean equals(Object o) {
		// String.valueOf turns a null path into "null", so two models with null paths are equal. A
		// null path and an empty path are not equal, even though both are "add image" entries.
		// hashCode uses the same mapping, so it stays consistent with equals.
		return o instanceof LocalImageModel && String.valueOf(path).equals(String.valueOf(((LocalImageModel) o).path));
	}
	@Override
	public int hashCode() {
		return String.valueOf(path).hashCode();
	}
}
