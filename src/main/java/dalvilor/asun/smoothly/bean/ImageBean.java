/*
 * Plain holder for one local photo folder: its name, how many images it holds, and the path of the
 * image used as its cover.
 */
package dalvilor.asun.smoothly.bean;

//本地相册文件夹实体类
public class ImageBean {
	private String FolderName;//文件夹名称
	private int ImageCounts;//图片数量
	private String TopImagePath;//第一张图片路径（封面）

	public String getFolderName() {
		return FolderName;
	}
	public void setFolderName(String folderName) {
		FolderName = folderName;
	}
	public int getImageCounts() {
		return ImageCounts;
	}
	public void setImageCounts(int imageCounts) {
		ImageCounts = imageCounts;
	}
	public String getTopImagePath() {
		return TopImagePath;
	}
	public void setTopImagePath(String topImagePath) {
		TopImagePath = topImagePath;
	}
}
