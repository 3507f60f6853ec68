package app.script;

/**
 * What an SmsQueue holds.
 */
public class QueueItem {
}
