/*
 * A Component with hooks for loading, resuming, cleanup and back-button handling.
 */
package com.rallera.share.ui;

import java.io.IOException;

public interface Screen extends Component {
    void load() throws IOException;
    void onResume();
    void cleanUp();
    boolean handleBackButton();
}
