/*
 * Callbacks a bound client registers to follow the download's lifecycle.
 */
package com.ixdetro.adsdk.download;

public interface IProgress {

    void start();
    void update(int progress);
    void success(String filePath);
    void error();

}
