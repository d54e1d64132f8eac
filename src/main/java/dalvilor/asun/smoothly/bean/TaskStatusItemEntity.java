/*
 * Serializable holder for one entry in a task status timeline. Type tells apart task and
 * crowdfunding messages, and Title carries HTML that must be rendered, not shown as plain text.
 */
package dalvilor.asun.smoothly.bean;

import java.io.Serializable;

//任务状态（消息时间线）实体类
public class TaskStatusItemEntity implements Serializable {
	private String Name;//状态名称
	private String TaskContent;//任务内容
	private String Title;//状态描述（HTML）
	private String Type;//"1"任务消息，"2"众筹消息
	private String UpdateTime;//更新时间

	public void setName(String name) {
		Name = name;
	}
	public String getTaskContent() {
		return TaskContent;
	}
	public void setTaskContent(String taskContent) {
		TaskContent = taskContent;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
}
