/*
 * Landscape variant of DetailActivity that adds no behaviour of its own.
 */
package com.quarilia.sanyatourism.total;

public class DetailActivityLandscape extends DetailActivity {

}
