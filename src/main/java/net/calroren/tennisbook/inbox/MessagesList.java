package net.calroren.tennisbook.inbox;

/**
 * Type of the filtered conversation list; no rows are built from it.
 */
class MessagesList {
}
