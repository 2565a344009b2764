/*
 * An empty class: no state, no members, nothing that runs.
 */
package unnamed

class FBhelper
