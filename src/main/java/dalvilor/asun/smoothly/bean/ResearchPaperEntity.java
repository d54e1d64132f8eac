/*
 * Holds the state of one survey question on screen: the question title, its choices, whether it
 * allows one or several answers, the current choice, and two marker strings for the number and
 * type badges. All members are unchecked fields with accessors. The int flags have no enforced
 * range, so any value the caller stores is kept as given.
 */
package dalvilor.asun.smoothly.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 调查问卷管理
 */
public class ResearchPaperEntity implements Serializable{
	private String redPoint; //题号红点
	private int multiselectInt;//标记当前题是多选还是单选
	private String bluePoint;//题型蓝点
	private String questionnaireThemes;//问卷标题显示

	private List<String> allChoicesList;//全部选项
	/**
	 * Nothing checks this value against the size of allChoicesList, so it may point outside the
	 * list.
	 */
	private int selectInt; //选项选择

	public int getSelectInt() {
		return selectInt;
	}

	public void setSelectInt(int selectInt) {
		this.selectInt = selectInt;
	}


	public String getRedPoint() {
		return redPoint;
	}
	public void setRedPoint(String redPoint) {
		this.redPoint = redPoint;
	}
	public String getBluePoint() {
		return bluePoint;
	}
	public void setBluePoint(String bluePoint) {
		this.bluePoint = bluePoint;
	}
	public String getQuestionnaireThemes() {
		return questionnaireThemes;
	}
	public void setQuestionnaireThemes(String questionnaireThemes) {
		this.questionnaireThemes = questionnaireThemes;
	}

	public List<String> getAllChoicesList() {
		return allChoicesList;
	}

	public void setAllChoicesList(List<String> allChoicesList) {
		this.allChoicesList = allChoicesList;
	}

	public int getMultiselectInt() {
		return multiselectInt;
	}

	public void setMultiselectInt(int multiselectInt) {
		this.multiselectInt = multiselectInt;
	}

}
