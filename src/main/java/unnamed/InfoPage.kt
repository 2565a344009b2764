/*
 * Three constant page kinds, declared in the order About, Terms, Privacy.
 */
package unnamed

enum class InfoPage {
    About, Terms, Privacy
}
