// Stand-in for Tapjoy's featured app.
package com.tapjoy;

public class TapjoyFeaturedAppObject {
}
