/*
 * Lets a screen show a waiting view until its page data arrives. Once base creation passes,
 * onMuCreate sets the loader layout and keeps its wait and content containers, and onMuPostCreate
 * calls the subclass's loadData. A successful reply whose id matches dataLoadReqId swaps the wait
 * container for the content, then calls onDataLoaded followed by paintUI. A failed reply with that
 * id shows a toast and leaves the wait container on screen.
 */
package in.zalridor.bi.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import in.zalridor.bi.R;
import in.zalridor.mu.ds.Json;

import unnamed.ResponseCode;

public abstract class BaseLoaderActivity extends BaseActivity {

  /**
   * Subclasses store here the id of the request issued in loadData; replies with any other id go
   * to the superclass.
   */
  protected int dataLoadReqId;

  protected ViewGroup containerWait;
  protected ViewGroup containerContent;

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json bundle) {
    if (!super.onMuCreate(savedInstanceState, bundle)) {
      return false;
    }

    // Runs only after every base gate and launch check has passed.
    setScreen(R.layout.activity_loader);

    containerWait = (ViewGroup) findViewById(R.id.aloader_cont_wait);
    containerContent = (ViewGroup) findViewById(R.id.aloader_cont_content);

    return true;
  }

  @Override
  protected void onMuPostCreate(Bundle savedInstanceState) {
    super.onMuPostCreate(savedInstanceState);
    loadData();
  }

  @Override
  public void onMuResponse(int requestId, ResponseCode responseCode, Json data) {
    getMu().log.debug("onMuResponse {} {} {}", requestId, responseCode, data);

    if (responseCode != ResponseCode._SUCCESS_) {
      if (requestId == dataLoadReqId) {
        getMu().screen.showToast("Could not load page data");

      } else {
        super.onMuResponse(requestId, responseCode, data);
      }
      return;
    }

    if (requestId == dataLoadReqId) {
      containerWait.setVisibility(View.GONE);
      containerContent.setVisibility(View.VISIBLE);

      onDataLoaded(data);
      // Data is handed over before painting, so paintUI can rely on what onDataLoaded stored.
      paintUI();

    } else {
      super.onMuResponse(requestId, responseCode, data);

    }
  }

  public abstract void loadData();

  public abstract void onDataLoaded(Json data);

  public abstract void paintUI();
}
