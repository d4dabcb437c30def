// Stand-in for the myTarget SDK (com.my.target), which cannot be had here.
package com.my.target.common.models;

public interface IAdLoadingError {
    int getCode();

    String getMessage();
}
