/*
 * Keeps QueueItem entries in a circular doubly linked list. head is the newest node and head.prev
 * the oldest, so add and remove each relink a fixed number of nodes.
 */
package app.script;

class SmsQueue {

    Node head;

    void add(QueueItem r) {

        Node newNode = new Node(r);
        // A lone node links to itself to close the ring.
        if (head == null) {
            newNode.prev = newNode;
            newNode.next = newNode;
        } else {
            head.prev.next = newNode;
            newNode.prev = head.prev;
            head.prev = newNode;
            newNode.next = head;
        }
        head = newNode;
    }

    /**
     * Unlinks the oldest node, head.prev.
     */
    void remove() {
        // head must be non-null here.
        if (head.next == head) {
            head = null;
        } else {
            // The oldest node's predecessor links to head and becomes the new oldest.
            head.prev.prev.next = head;
            head.prev = head.prev.prev;
        }
    }

    class Node {

        QueueItem item;
        Node prev, next;

        Node(QueueItem r) {
            item = r;
        }
    }
}
