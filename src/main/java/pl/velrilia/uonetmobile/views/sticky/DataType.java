/*
 * Kinds of list entries; each one's ordinal serves as the adapter's view type.
 */
package pl.velrilia.uonetmobile.views.sticky;

enum DataType {
    HEADER,
    ROW
}
