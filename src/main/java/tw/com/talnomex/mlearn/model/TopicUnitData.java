/*
 * Holds a tree node id and a unit name with their key constants; TOPIC_UNIT_DATA has no matching
 * field.
 */
package tw.com.talnomex.mlearn.model;

public class TopicUnitData {
	public static final String TOPIC_UNIT_DATA = "TopicUnitData";
	public static final String TREE_NODE_ID = "TreeNodeId";
	public static final String UNIT_NAME = "UnitName";

	public String treeNodeId;
	public String unitName;
}
