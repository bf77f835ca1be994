/*
 * Holds a course score sheet: four text flags and a list of rows, each row a list of strings. Many
 * constants have no matching field, such as DISPLAY_NAME, FINAL_SCORE, SCORE to SCORE6,
 * SCORE_ITEM_DATA, CATEGORY_NAME and the two adjust keys, so data under those names can only be
 * kept inside the row lists. The constructor makes the outer list empty rather than null.
 */
package tw.com.talnomex.mlearn.model;

import java.util.ArrayList;

public class GetScoreDataResult {

	/**
	 * These keys, apart from JOIN_DATE, IS_SCORE_RATIO_TYPE, IS_SHOW_OFFICE and IS_SHOW_ADJUST,
	 * have no field of their own.
	 */
	public static final String DISPLAY_NAME = "DisplayName";
	public static final String JOIN_DATE = "JoinDate";
	public static final String IS_SCORE_RATIO_TYPE = "IsScoreRatioType";
	public static final String FINAL_SCORE = "FinalScore";
	public static final String SCORE = "Score";
	public static final String SCORE1 = "Score1";
	public static final String SCORE2 = "Score2";
	public static final String SCORE3 = "Score3";
	public static final String SCORE4 = "Score4";
	public static final String SCORE5 = "Score5";
	public static final String SCORE6 = "Score6";
	public static final String IS_SHOW_OFFICE = "IsShowOffice";
	public static final String IS_SHOW_ADJUST = "IsShowAdjust";
	public static final String ADJUST_TO_SCORE_FOR_ALL = "AdjustToScoreForAll";

	public static final String SCORE_ITEM_DATA = "ScoreItemData";
	public static final String CATEGORY_NAME = "CategoryName";
	public static final String ADJUSTTO_SCORE = "AdjustToScore";
	public static final String GET_SCORE_DATA_RESULT = "GetScoreDataResult";

	/**
	 * Category values that a row's entries can be compared with, for example to tell Exam rows
	 * from Hwk rows.
	 */
	public static final String EXAM = "Exam";
	public static final String HWK = "Hwk";
	public static final String QUES = "Ques";
	public static final String ATTENDANCE = "Attendance";
	public static final String OFFICE = "Office";
	public static final String DISCUSS = "Discuss";
	public static final String ABSENCE = "Absence";
	public static final String ONESELF = "OneSelf";


	/**
	 * All four flags are kept as text, including the TrueOrFalse ones, so they are compared as
	 * strings rather than tested as booleans.
	 */
	public String joinDate; // 註冊日期 DateTime
	public String isScoreRatioType; // 是否成績比例制 TrueOrFalse
	public String isShowOffice;// 是否顯示Office EnumNumOrParentPercent
	public String isShowAdjust;// 是否顯示成績調整欄位 TrueOrFalse/TrueOrFalse

	/**
	 * 每一個項目 包含 : 類別 成績 分數區間 等
	 * 
	 */
	public ArrayList<ArrayList<String>> list;

	/**
	 * Creates the empty outer list, so the list is never null right after construction; each inner
	 * row list still has to be created before it is added.
	 */
	public GetScoreDataResult() {
		list = new ArrayList<ArrayList<String>>();
	}
}
