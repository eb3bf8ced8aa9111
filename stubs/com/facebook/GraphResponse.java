/* Stand-in for the Facebook SDK (only what the app calls). */
package com.facebook;

public class GraphResponse {
}
