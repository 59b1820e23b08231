/*
 * Groups the comparators used to sort MessageInfoHolder lists. Each basic comparator looks at one
 * field. ReverseComparator flips any of them, and ComparatorChain combines several so that later
 * ones break the ties of earlier ones. A full sort order is built by composing these objects.
 */
package com.fsck.k9.activity;

import java.util.Comparator;
import java.util.List;

/**
 * The comparators that sort message lists.
 */
public class MessageList {

    /** The local store keeps no attachments, so all messages compare equal. */
    public static class AttachmentComparator implements Comparator<MessageInfoHolder> {
        public int compare(MessageInfoHolder object1, MessageInfoHolder object2) {
            return 0;
        }
    }

    /** Oldest first. */
    public static class DateComparator implements Comparator<MessageInfoHolder> {
        public int compare(MessageInfoHolder object1, MessageInfoHolder object2) {
            // compareDate must be set on both holders; the older date gives a negative result.
            return object1.compareDate.compareTo(object2.compareDate);
        }
    }

    /** Flagged first. */
    public static class FlaggedComparator implements Comparator<MessageInfoHolder> {
        public int compare(MessageInfoHolder object1, MessageInfoHolder object2) {
            if (object1.flagged == object2.flagged) {
                return 0;
            }
            // Example: flagged vs unflagged gives -1, so the flagged message sorts first.
            return object1.flagged ? -1 : 1;
        }
    }

    public static class SenderComparator implements Comparator<MessageInfoHolder> {
        public int compare(MessageInfoHolder object1, MessageInfoHolder object2) {
            // compareCounterparty must be non-null on both holders.
            return object1.compareCounterparty.compareToIgnoreCase(object2.compareCounterparty);
        }
    }

    /** By subject, ignoring case; a missing subject sorts as empty. */
    public static class SubjectComparator implements Comparator<MessageInfoHolder> {
        public int compare(MessageInfoHolder object1, MessageInfoHolder object2) {
            return subject(object1).compareToIgnoreCase(subject(object2));
        }

        private static String subject(MessageInfoHolder holder) {
            String subject = holder.message.getSubject();
            return subject == null ? "" : subject;
        }
    }

    /** Unread first. */
    public static class UnreadComparator implements Comparator<MessageInfoHolder> {
        public int compare(MessageInfoHolder object1, MessageInfoHolder object2) {
            if (object1.read == object2.read) {
                return 0;
            }
            // Example: read vs unread gives 1, so the unread message sorts first.
            return object1.read ? 1 : -1;
        }
    }

    public static class ReverseComparator<T> implements Comparator<T> {
        private final Comparator<T> mDelegate;

        public ReverseComparator(Comparator<T> delegate) {
            mDelegate = delegate;
        }

        public int compare(T object1, T object2) {
            // Swapping the arguments reverses the order without negating the result, which also
            // avoids the overflow of negating Integer.MIN_VALUE.
            return mDelegate.compare(object2, object1);
        }
    }

    /** The result of the first comparator that does not find the two equal. */
    public static class ComparatorChain<T> implements Comparator<T> {
        private final List<Comparator<T>> mChain;

        public ComparatorChain(List<Comparator<T>> chain) {
            // The list is stored, not copied, so later changes to it change the order.
            mChain = chain;
        }

        /**
         * Example: with UnreadComparator then DateComparator, two unread messages tie on the first
         * and the date decides; an empty chain treats all messages as equal.
         */
        public int compare(T object1, T object2) {
            for (Comparator<T> comparator : mChain) {
                int result = comparator.compare(object1, object2);
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        }
    }
}
