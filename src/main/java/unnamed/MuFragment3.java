package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.zalridor.bi.ui.base.BasePagerActivity;
import in.zalridor.mu.ds.Json;

/**
 * A page of a BasePagerActivity that loads its data once its view exists. Like BaseLoaderActivity
 * it shows the wait container until the response for dataLoadReqId arrives, then the content
 * container. The page being shown gets onMuSelect (once its data is painted) and onMuUnSelect,
 * and its stay time goes to the host under getFragmentTag().
 */
public abstract class MuFragment3 extends MuFragment2 {

  protected int dataLoadReqId = -1;

  protected ViewGroup containerWait;
  protected ViewGroup containerContent;
  /**
   * The page's ad loader, made by the page when it paints its ad.
   */
  protected PlacementAdLoader muAdManager;

  private boolean selected;
  private boolean painted;
  private long selectedTs;

  @Override
  public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.activity_loader, container, false);
    containerWait = (ViewGroup) view.findViewById(R.id.aloader_cont_wait);
    containerContent = (ViewGroup) view.findViewById(R.id.aloader_cont_content);
    painted = false;
    return view;
  }

  @Override
  public void onMuActivityCreated(Bundle savedInstanceState) {
    super.onMuActivityCreated(savedInstanceState);
    // The view and its containers exist now. loadData must store its request id in
    // dataLoadReqId.
    loadData();
  }

  @Override
  protected void onMuResponse(int requestId, ResponseCode responseCode, Json data, boolean isDialog) {
    if (requestId != dataLoadReqId) {
      super.onMuResponse(requestId, responseCode, data, isDialog);
      return;
    }

    if (responseCode != ResponseCode._SUCCESS_) {
      // The wait container stays; the page decides what to show.
      onDataLoadFailed(responseCode);
      return;
    }

    containerWait.setVisibility(View.GONE);
    containerContent.setVisibility(View.VISIBLE);

    // Data is stored before painting, so paintUI can rely on it.
    onDataLoaded(data);
    paintUI();

    // A page that was selected before its data came gets its select hook now.
    if (!painted) {
      painted = true;
      if (selected)
        onMuSelect();
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    onUserVisibleHint(isVisibleToUser);
  }

  /**
   * Called by the pager when this page becomes or stops being the one shown, and by the host
   * activity when it starts or stops.
   */
  public void onUserVisibleHint(boolean visible) {
    MuEnvironment mu = getMu();
    try {
      if (visible) {
        if (selected)
          return;
        selected = true;
        selectedTs = mu.date.getTime();
        if (painted)
          onMuSelect();

      } else {
        if (!selected)
          return;
        selected = false;
        if (activity instanceof BasePagerActivity)
          ((BasePagerActivity) activity).reportFragmentStayTime(getFragmentTag(), mu.date.getTime() - selectedTs);
        onMuUnSelect();
      }
    } catch (Exception e) {
      mu.screen.logUiException(e, visible ? "onMuSelect" : "onMuUnSelect");
    }
  }

  public void onMuSelect() {
  }

  public void onMuUnSelect() {
  }

  /**
   * Font of the tab title.
   */
  public FontType getTabFont() {
    return FontType.RL;
  }

  public abstract String getPageTitle();

  public abstract String getFragmentTag();

  public abstract void loadData();

  public abstract void onDataLoaded(Json data);

  public abstract void onDataLoadFailed(ResponseCode responseCode);

  public abstract void paintUI();
}
