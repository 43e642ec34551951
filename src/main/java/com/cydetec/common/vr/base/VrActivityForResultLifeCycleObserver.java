/*
 * Callbacks named after the lifecycle stages of a VR activity started for a result, plus
 * new-intent and activity-result events, none taking arguments.
 */
package com.cydetec.common.vr.base;

public interface VrActivityForResultLifeCycleObserver {

    void onVrActivityForResultCreate();
    void onVrActivityForResultStart();
    void onVrActivityForResultRestart();
    void onVrActivityForResultPause();
    void onVrActivityForResultResume();
    void onVrActivityForResultStop();
    void onVrActivityForResultDestroy();
    void onVrActivityForResultNewIntent();
    void onVrActivityForResultActivityResult();



}
