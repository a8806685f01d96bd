// Stand-in for the Facebook Android SDK 3.x: com.facebook.TokenCachingStrategy (only its type is used).
package com.facebook;

public abstract class TokenCachingStrategy {
}
