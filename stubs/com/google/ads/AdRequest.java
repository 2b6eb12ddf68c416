// Stand-in for the ad SDK's AdRequest (ad service, not rebuilt here): it carries nothing and
// nothing is fetched with it.
package com.google.ads;

public class AdRequest {
}
