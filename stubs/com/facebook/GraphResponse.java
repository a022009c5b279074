// Stand-in for Facebook's GraphResponse, handed along with a Graph result.
package com.facebook;

/**
 * Empty here, unlike Facebook's GraphResponse, which carries the raw response and any error.
 */
public class GraphResponse {
}
