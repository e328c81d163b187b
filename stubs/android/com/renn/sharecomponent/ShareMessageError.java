// Stand-in for the Renren share SDK's ShareMessageError: why a share failed.
package com.renn.sharecomponent;

public class ShareMessageError {
}
