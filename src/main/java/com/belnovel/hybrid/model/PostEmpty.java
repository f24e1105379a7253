/*
 * Empty class passed as the @Body of the update-search POST calls in ApiService.
 */
package com.belnovel.hybrid.model;

public class PostEmpty {
}
