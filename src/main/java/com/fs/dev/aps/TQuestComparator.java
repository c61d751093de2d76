/*
 * Orders TQuest objects by a text key made of questgroup followed by questid, with a null group
 * taken as empty; main sorts a sample list and prints the result.
 */
package com.fs.dev.aps;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * TQuestComparator - for sorting
 *
 *
 */
public class TQuestComparator implements Comparator<TQuest>, Serializable {
	/**
	 * Compare quest1 with the quest2
	 *
	 * @param quest1 : first
	 * @param quest2 : second
	 * @return int : -1 < 0 < +1
	 */
	public int compare(TQuest quest1, TQuest quest2) {
		// A null quest sorts before any non-null quest, and two nulls are equal.
		if( quest1==null && quest2==null )
			return 0;
		else if( quest1!=null && quest2==null )
			return +1;
		else if( quest1==null && quest2!=null )
			return -1;

		// The parts are joined with no separator, so group "QRP-001" with id "QST-001" gives
		// "QRP-001QST-001", while a quest with no group gives just "QST-009", which sorts after
		// every "QRP-" key because 'S' follows 'R'.
		String key1 = (quest1.questgroup==null?"":quest1.questgroup)+quest1.questid;
		String key2 = (quest2.questgroup==null?"":quest2.questgroup)+quest2.questid;

		return key1.compareTo(key2);
	}

	public static void main(String[] args) {
		Vector<TQuest> quests = new Vector<TQuest>();
		quests.add(new TQuest("QST-001","QRP-001","LS-001","",""));
		quests.add(new TQuest("QST-002","QRP-001","LS-001","",""));
		quests.add(new TQuest("QST-003","QRP-001","LS-001","",""));
		quests.add(new TQuest("QST-004","QRP-001","LS-001","",""));
		quests.add(new TQuest("QST-005","QRP-001","LS-001","",""));
		quests.add(new TQuest("QST-006","QRP-002","LS-001","",""));
		quests.add(new TQuest("QST-007","QRP-002","LS-001","",""));
		quests.add(new TQuest("QST-008","QRP-003","LS-001","",""));
		quests.add(new TQuest("QST-009",null,"LS-001","",""));
		quests.add(new TQuest("QST-010",null,"LS-001","",""));
		quests.add(new TQuest("QST-011","QRP-003","LS-001","",""));
		quests.add(new TQuest("QST-012",null,"LS-001","",""));
		// Yields groups QRP-001, QRP-002 and QRP-003 in order, with QST-011 after QST-008 inside
		// QRP-003, and then the three ungrouped quests.
		Collections.sort(quests,new TQuestComparator());
		System.out.println(quests);
		for(TQuest quest : quests)
			System.out.println(quest.questgroup+" - "+quest.questid);
	}
}
