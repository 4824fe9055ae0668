/*
 * Tells ReportUserDialog whether it serves a report or a block.
 */
package priveria.crush.architecture.dialogs

enum class OptionType {
    REPORT,
    BLOCK
}
