// Stand-in for the TapAd SDK's custom user info (not served by any registry): an empty type, only named as a return type.
package com.tapsdk.tapad;

public class CustomUser {
}
