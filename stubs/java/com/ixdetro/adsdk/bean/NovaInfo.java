/*
 * Stand-in for the ixdetro ad SDK's inter-recommend ad data: the type INovaListener.onAdLoaded
 * receives. The stand-in SDK never loads such an ad, so no instance is ever made.
 */
package com.ixdetro.adsdk.bean;

import java.io.Serializable;

public class NovaInfo implements Serializable {
}
