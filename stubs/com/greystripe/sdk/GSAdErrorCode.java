// Stand-in for the Greystripe ad SDK (com.greystripe.sdk.GSAdErrorCode): why a fetch failed.
package com.greystripe.sdk;

public enum GSAdErrorCode {
}
