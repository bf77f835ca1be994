/*
 * Declares no fields or methods, so its instances carry no data.
 */
package tw.com.talnomex.mlearn.model;

public class ScoreItemData {
}
