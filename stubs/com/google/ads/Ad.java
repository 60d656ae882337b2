// Stand-in for the ad SDK, which no registry here serves: an ad that CustomActivity's listener hears of.
package com.google.ads;

public interface Ad {
}
