package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.CourseData;

/**
 * Collects CourseData elements into a list. Each is* flag is true between a field's opening and
 * closing tag. characters() checks the flags in a fixed order and hands the text to the first true
 * one. Field tags need an enclosing CourseData element, since mCourseData is null before the first
 * one.
 */
public class CourseDataListHandler extends DefaultHandler {

	// ==========================================================
	// Constants
	// ==========================================================

	public static final String TAG = "CourseDataListHandler";
	public static final boolean D = false;

	// ==========================================================
	// Fields
	// ==========================================================

	private ArrayList<CourseData> mCourseDataList;
	private CourseData mCourseData;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";

	public boolean isCourseData = false;
	public boolean isCourseId = false;
	public boolean isPmtCrsNo = false;
	public boolean isCourseNo = false;
	public boolean isCourseName = false;
	public boolean isCrsYear = false;
	public boolean isCrsSemester = false;
	public boolean isTeacherName = false;
	public boolean isForumEnable = false;
	public boolean isOldCourse = false;
	public boolean isUserRole = false;
	public boolean isTime = false;

	public float startTime = 0;

	// ==========================================================
	// Getter & Setter
	// ==========================================================

	public ArrayList<CourseData> getCourseDataList() {
		return this.mCourseDataList;
	}

	// ==========================================================
	// Methods
	// ==========================================================

	@Override
	public void startDocument() throws SAXException {
		// A new list is made for each parse. It is empty, not null, when the document has no
		// CourseData elements.
		this.mCourseDataList = new ArrayList<CourseData>();
	}

	/** Gets be called on opening tags like: <br/>
	 * &lt;tag&gt; <br/>
	 * Can provide attribute(s), when xml was like: <br/>
	 * &lt;tag attribute="attributeValue"&gt; */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		mText = "";
		if (localName.equals("CourseData")) {
			this.isCourseData = true;

			// A fresh object is made for each record, so list entries never share fields. crsYear
			// and crsSemester are kept as text, not numbers.
			this.mCourseData = new CourseData();
		} else if (localName.equals("CourseId")) {
			this.isCourseId = true;
		} else if (localName.equals("PmtCrsNo")) {
			this.isPmtCrsNo = true;
		} else if (localName.equals("CourseNo")) {
			this.isCourseNo = true;
		} else if (localName.equals("CourseName")) {
			this.isCourseName = true;
		} else if (localName.equals("CrsYear")) {
			this.isCrsYear = true;
		} else if (localName.equals("CrsSemester")) {
			this.isCrsSemester = true;
		} else if (localName.equals("TeacherName")) {
			this.isTeacherName = true;
		} else if (localName.equals("ForumEnable")) {
			this.isForumEnable = true;
		} else if (localName.equals("OldCourse")) {
			this.isOldCourse = true;
		} else if (localName.equals("UserRole")) {
			this.isUserRole = true;
		} else if (localName.equals("Time")) {
			this.isTime = true;
		}

	}

	/** Gets be called on closing tags like: <br/>
	 * &lt;/tag&gt; */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("CourseData")) {
			this.isCourseData = false;

			// The record is added on its closing tag, once all its fields are filled.
			this.mCourseDataList.add(this.mCourseData);
		} else if (localName.equals("CourseId")) {
			this.isCourseId = false;
		} else if (localName.equals("PmtCrsNo")) {
			this.isPmtCrsNo = false;
		} else if (localName.equals("CourseNo")) {
			this.isCourseNo = false;
		} else if (localName.equals("CourseName")) {
			this.isCourseName = false;
		} else if (localName.equals("CrsYear")) {
			this.isCrsYear = false;
		} else if (localName.equals("CrsSemester")) {
			this.isCrsSemester = false;
		} else if (localName.equals("TeacherName")) {
			this.isTeacherName = false;
		} else if (localName.equals("ForumEnable")) {
			this.isForumEnable = false;
		} else if (localName.equals("OldCourse")) {
			this.isOldCourse = false;
		} else if (localName.equals("UserRole")) {
			this.isUserRole = false;
		} else if (localName.equals("Time")) {
			this.isTime = false;
		}

	}

	/** Gets be called on the following structure: <br/>
	 * &lt;tag&gt;characters&lt;/tag&gt; */
	@Override
	public void characters(char[] ch, int start, int length) {
		// String fields append because SAX may split one text node over several calls. mText keeps
		// the text so far whole and it is trimmed as a whole: chars is what this call adds to the
		// trimmed text, so the pieces join into the element's text trimmed once.
		String before = mText.trim();
		mText += new String(ch, start, length);
		String chars = mText.trim().substring(before.length());

		if (this.isCourseId) {
			if (this.mCourseData.courseId == null) {
				this.mCourseData.courseId = chars;
			} else {
				this.mCourseData.courseId = this.mCourseData.courseId + chars;
			}
		} else if (this.isPmtCrsNo) {
			if (this.mCourseData.pmtCrsNo == null) {
				this.mCourseData.pmtCrsNo = chars;
			} else {
				this.mCourseData.pmtCrsNo = this.mCourseData.pmtCrsNo + chars;
			}
		} else if (this.isCourseNo) {
			if (this.mCourseData.courseNo == null) {
				this.mCourseData.courseNo = chars;
			} else {
				this.mCourseData.courseNo = this.mCourseData.courseNo + chars;
			}
		} else if (this.isCourseName) {
			if (this.mCourseData.courseName == null) {
				this.mCourseData.courseName = chars;
			} else {
				this.mCourseData.courseName = this.mCourseData.courseName
						+ chars;
			}
		} else if (this.isCrsYear) {
			if (this.mCourseData.crsYear == null) {
				this.mCourseData.crsYear = chars;
			} else {
				this.mCourseData.crsYear = this.mCourseData.crsYear + chars;
			}
		} else if (this.isCrsSemester) {
			if (this.mCourseData.crsSemester == null) {
				this.mCourseData.crsSemester = chars;
			} else {
				this.mCourseData.crsSemester = this.mCourseData.crsSemester
						+ chars;
			}
		} else if (this.isTeacherName) {
			if (this.mCourseData.teacherName == null) {
				this.mCourseData.teacherName = chars;
			} else {
				this.mCourseData.teacherName = this.mCourseData.teacherName
						+ chars;
			}
		} else if (this.isForumEnable) {
			// Only the exact lowercase text "true" sets the flag; "True", "1" or empty text give
			// false. If SAX splits the text, the element's whole text in mText decides.
			if ("true".equals(mText.trim())) {
				this.mCourseData.forumEnable = true;
			} else {
				this.mCourseData.forumEnable = false;
			}
		} else if (this.isOldCourse) {
			if ("true".equals(mText.trim())) {
				this.mCourseData.oldCourse = true;
			} else {
				this.mCourseData.oldCourse = false;
			}
		} else if (this.isUserRole) {
			// This is appended like the other text fields, and no check of allowed values is made
			// here.
			if (this.mCourseData.userRole == null) {
				this.mCourseData.userRole = chars;
			} else {
				this.mCourseData.userRole = this.mCourseData.userRole + chars;
			}
		} else if (this.isTime) {
			if (this.mCourseData.time == null) {
				this.mCourseData.time = chars;
			} else {
				this.mCourseData.time = this.mCourseData.time + chars;
			}
		}
	}

}
