/*
 * Holds an in-memory ring list that callers fill directly with addRing, setRingList and
 * clearRings. It never loads anything itself: the load methods do nothing, and isRetrieving and
 * hasMoreData report false. The mutators are synchronized, but get and size are not.
 */
package app.concern;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;

import java.util.ArrayList;

public class RadioRingList implements DDList {
  private ArrayList<RingData> ringList = new ArrayList<>();
  private String radioId;

  public synchronized void addRing(RingData data) {
    ringList.add(data);
  }

  public synchronized void clearRings() {
    ringList.clear();
  }

  public String getRadioId() {
    return radioId;
  }

  /**
   * Stores the caller's list reference instead of copying the elements.
   */
  public synchronized void setRingList(ArrayList<RingData> dataList) {
    ringList = dataList;
  }

  public void setRadioId(String id) {
    radioId = id;
  }

  @Override
  public void reloadData() {

  }

  @Override
  public void refreshData() {

  }

  @Override
  public RingData get(int index) {
    // Out-of-range indices return null.
    if ((index >= 0) && (index < ringList.size())) {
      return ringList.get(index);
    } else {
      return null;
    }
  }

  @Override
  public synchronized void del(int i) {

  }

  @Override
  public int size() {
    return ringList.size();
  }

  @Override
  public String getListId() {
    // String concatenation gives "radio_null" when no id has been set.
    return "radio_" + radioId;
  }

  @Override
  public boolean isRetrieving() {
    return false;
  }

  @Override
  public void retrieveData() {

  }

  @Override
  public String getBaseURL() {
    return null;
  }

  @Override
  public boolean hasMoreData() {
    return false;
  }

  @Override
  public ListType.LIST_TYPE getListType() {
    return ListType.LIST_TYPE.list_ring_radio;
  }
}
