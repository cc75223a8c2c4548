// Stand-in for the internet-availability-checker library's listener interface, written for this project.
package com.treebo.internetavailabilitychecker;

public interface InternetConnectivityListener {
    void onInternetConnectivityChanged(boolean isConnected);
}
