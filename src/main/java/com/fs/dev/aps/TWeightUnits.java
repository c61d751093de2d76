/*
 * Divides a total count of questions among levels by percent, then draws random questions to
 * match. The constructor stores the total and percents and at once calls weightUnits, which fills
 * the shared vector with one count per level. randomUnits reads that vector and either picks per
 * level and then tops up from the leftovers, or, when no level has a positive count, draws the
 * total from the whole list. Picked questions go into the caller's map, keyed by lesson id and
 * question id. shuffle is separate from the rest: it only reorders a list and keeps questions of
 * the same group together.
 */
package com.fs.dev.aps;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Splits a total number of units over weight levels by percent
 * and picks random questions per level.
 */
public class TWeightUnits implements Serializable {
	private int totalUnits;
	private BigDecimal[] percents = null;
	/**
	 * Per-level counts, where index i holds the count for questlevel i+1. It is null until
	 * weightUnits or getUnits() runs, and empty when there is no positive total or no percents.
	 */
	private Vector<Integer> vector = null;

	public static final BigDecimal ONE_HUNDRED = new BigDecimal(100);

	/**
	 * The percents array is kept as given, not copied. Calling this with no percents gives an
	 * empty array, so no level gets a count and randomUnits draws totalUnits from the whole list.
	 */
	public TWeightUnits(int total, BigDecimal...percents){
		this.totalUnits = total;

		this.percents = percents;

		weightUnits();
	}

	public static void main(String[] args){
		try{
			int total = 60;
			Vector<BigDecimal> vector = new Vector();	// %
			// Reads -u as the total (default 60) and each -p as the next level's percent, in
			// order. A flag given as the last argument is ignored.
			if ((args.length) > 0) {
				int isz = args.length;
				for(int i=0; i<isz; i++) {
					String para = args[i];
					if (para.equalsIgnoreCase("-u")) {
						if (args.length > (i+1)) {
							total = Integer.parseInt(args[i+1]);
						}
					}else if (para.equalsIgnoreCase("-p")) {
						if (args.length > (i+1)) {
							vector.add(new BigDecimal(args[i+1]));
						}
					}
				}
			}
			BigDecimal[] percent = new BigDecimal[vector.size()];
			vector.toArray(percent);

			// For example, -p 50 -p 30 -p 20 with the default total gives [30, 18, 12].
			TWeightUnits w = new TWeightUnits(total, percent);
			System.out.println(w.getUnits());
			w.sampling();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * suffle the question.
	 *
	 * @param tqlist the questions
	 * @return the shuffled questions, questions of one group kept together
	 */
	public static Vector<TQuest> shuffle(Collection<TQuest> tqlist) {
		// Each question with a non-blank group is filed under that group, and only the first one
		// seen enters the list to shuffle, as the group's representative. After shuffling, each
		// representative is replaced by its whole group in input order, so group members stay
		// together. Group keys are the untrimmed strings, so "G" and "G " form two groups. An
		// empty collection gives an empty vector.
		Vector<TQuest> result = new Vector<TQuest>();
		Map<String,Vector<TQuest>> tqmap = new HashMap<String,Vector<TQuest>>();	// questgroup,qst(1..n)
		Vector<TQuest> qstlist = new Vector<TQuest>();	// all quests
		for(TQuest q : tqlist){
			// shuffle only.
			if (q.questgroup != null && q.questgroup.trim().length() > 0) {
				Vector<TQuest> vector = tqmap.get(q.questgroup);
				if (vector == null) {
					vector = new Vector<TQuest>();
					tqmap.put(q.questgroup, vector);
					qstlist.add(q);
				}
				vector.add(q);
			} else {
				qstlist.add(q);
			}
		}
		int isz = qstlist.size();

		// suffle
		for (int i =0; i < isz; i++) {
			// Shuffles once for each entry in the list, which holds one entry per group plus each
			// ungrouped question.
			Collections.shuffle(qstlist);
		}

		// add shuffled quests to result
		for(TQuest q : qstlist){
			if (q.questgroup != null && q.questgroup.trim().length() > 0) {
				Vector<TQuest> vector = tqmap.get(q.questgroup);
				if (vector != null) {
					result.addAll(vector);
				}
			}else{
				result.add(q);
			}
		}
		qstlist.clear();
		qstlist = null;

		return result;
	}

	/**
	 * Returns the field itself and creates it empty if needed, so changes made by the caller
	 * change what randomUnits uses.
	 */
	public Vector<Integer> getUnits(){
		if (vector == null) {
			vector = new Vector();
		}
		return vector;
	}

	public int getUnits(int index){
		if (vector != null) {
			if (index >= 0 && index < vector.size()) {
				return vector.get(index).intValue();
			}
		}

		return 0;
	}

	/**
	 * This result chooses the branch taken in randomUnits.
	 */
	public boolean hasWeightUnits(){
		if (vector == null || vector.isEmpty()) {
			return false;
		}

		int isz = vector.size();
		for (int i = 0; i < isz; i++) {
			int units = vector.elementAt(i).intValue();
			if (units > 0) {
				return true;
			}
		}

		return false;
	}

	public boolean isEmpty(){
		return vector == null ? true : vector.isEmpty();
	}

	/**
	 * In the weighted branch qlist is only read. In the fallback branch, picked questions are
	 * removed from qlist itself.
	 */
	public void randomUnits(Vector<TQuest> qlist, Map<String,TQuest> tmap){
		Random ran = new Random();

		if (hasWeightUnits()) {
			System.out.println("weight units => "+vector);
			// check wu
			int sumquest = 0;
			Vector<TQuest> tmplist = new Vector<TQuest>();
			int isz = vector.size();
			for (int i = 0; i < isz; i++) {
				int numquest = vector.elementAt(i).intValue();
				sumquest += numquest;
				if (numquest > 0) {
					Vector<TQuest> tlist = new Vector<TQuest>();
					// Only questions with levels 1 to vector.size() can be picked in this branch.
					for(TQuest q : qlist){
						if (q.questlevel == (i+1)) {
							tlist.add(q);
						}
					}

					int minquest = 1;
					int maxquest = tlist.size();

					// When a level has no more questions than it asks for, all of them are taken
					// and the list is emptied, so none are left over.
					if (maxquest <= numquest) {
						for(TQuest q : tlist){
							tmap.put(q.lessonid+"-"+q.questid, q);
						}
						tlist.clear();
					}else{
						for (int idx = 0; idx < numquest; idx++) {
							// nextInt gives 0 to maxquest-1, so n runs from 1 to maxquest and n-1
							// is a valid index. Removing each pick and shrinking maxquest keeps
							// the draws free of repeats.
							int n = ran.nextInt(maxquest - minquest + 1) + minquest;
							n = maxquest <= 1 ? 1 : n;
							TQuest q = tlist.get(n-1);
							tlist.removeElementAt(n-1);
							maxquest = tlist.size();	// minus 1

							tmap.put(q.lessonid+"-"+q.questid, q);
						}
					}
					// questions not picked stay available for filling up
					tmplist.addAll(tlist);
					tlist.clear();
					tlist = null;
				}else{
					// A level asking for zero puts all its questions into the top-up pool.
					for(TQuest q : qlist){
						if (q.questlevel == (i+1)) {
							tmplist.add(q);
						}
					}
				}
			}

			// This counts map entries, so entries already in tmap, and questions that share a
			// lesson-question key, shrink the shortfall. Example: with 10 questions per level and
			// counts [30, 18, 12], each level yields all 10. That picks 30 of 60 and leaves the
			// pool empty, so the result stays at 30.
			int randomquest = tmap.size();
			if (randomquest < sumquest) {
				int numquest = sumquest - randomquest;
				int minquest = 1;
				int maxquest = tmplist.size();
				if (maxquest >= minquest) {
					// Stops early once the pool runs dry, so tmap may hold fewer than the sum of
					// the counts.
					for (int idx = 0; idx < numquest && maxquest >= minquest; idx++) {
						int n = ran.nextInt(maxquest - minquest + 1) + minquest;
						n = maxquest <= 1 ? 1 : n;
						TQuest q = tmplist.get(n-1);
						tmplist.removeElementAt(n-1);
						maxquest = tmplist.size();	// minus 1

						tmap.put(q.lessonid+"-"+q.questid, q);
					}
				}
			}

			tmplist.clear();
			tmplist = null;
		}else{
			int minquest = 1;
			int maxquest = qlist.size();

			// If totalUnits exceeds the list size, nothing is picked. With main's default of 60
			// and no -p, its thirty sample questions give an empty result.
			if (totalUnits > 0 && totalUnits <= maxquest) {
				if (maxquest >= minquest) {
					for (int idx = 0; idx < totalUnits; idx++) {
						int n = ran.nextInt(maxquest - minquest + 1) + minquest;
						n = maxquest <= 1 ? 1 : n;
						TQuest q = qlist.get(n-1);
						qlist.removeElementAt(n-1);
						maxquest = qlist.size();	// minus 1

						tmap.put(q.lessonid+"-"+q.questid, q);
					}
				}else if (maxquest == minquest && qlist.size() > 0) {
					TQuest q = qlist.get(0);
					tmap.put(q.lessonid+"-"+q.questid, q);
				}
			}
		}
	}

	public void sampling(){
		// A TreeMap, so the printed result is sorted by key.
		Map<String,TQuest> tmap = new TreeMap();
		Vector<TQuest> qlist = new Vector();
		qlist.add(new TQuest("Q101", null, "L1", "C", null, 1));
		qlist.add(new TQuest("Q102", null, "L1", "C", null, 1));
		qlist.add(new TQuest("Q103", null, "L1", "C", null, 1));
		qlist.add(new TQuest("Q104", null, "L1", "C", null, 1));
		qlist.add(new TQuest("Q105", null, "L1", "C", null, 1));
		qlist.add(new TQuest("Q106", null, "L1", "C", null, 1));
		qlist.add(new TQuest("Q107", null, "L1", "C", null, 1));
		qlist.add(new TQuest("Q108", null, "L1", "C", null, 1));
		qlist.add(new TQuest("Q109", null, "L1", "C", null, 1));
		qlist.add(new TQuest("Q110", null, "L1", "C", null, 1));
		qlist.add(new TQuest("Q201", null, "L2", "C", null, 2));
		qlist.add(new TQuest("Q202", null, "L2", "C", null, 2));
		qlist.add(new TQuest("Q203", null, "L2", "C", null, 2));
		qlist.add(new TQuest("Q204", null, "L2", "C", null, 2));
		qlist.add(new TQuest("Q205", null, "L2", "C", null, 2));
		qlist.add(new TQuest("Q206", null, "L2", "C", null, 2));
		qlist.add(new TQuest("Q207", null, "L2", "C", null, 2));
		qlist.add(new TQuest("Q208", null, "L2", "C", null, 2));
		qlist.add(new TQuest("Q209", null, "L2", "C", null, 2));
		qlist.add(new TQuest("Q210", null, "L2", "C", null, 2));
		qlist.add(new TQuest("Q301", null, "L3", "C", null, 3));
		qlist.add(new TQuest("Q302", null, "L3", "C", null, 3));
		qlist.add(new TQuest("Q303", null, "L3", "C", null, 3));
		qlist.add(new TQuest("Q304", null, "L3", "C", null, 3));
		qlist.add(new TQuest("Q305", null, "L3", "C", null, 3));
		qlist.add(new TQuest("Q306", null, "L3", "C", null, 3));
		qlist.add(new TQuest("Q307", null, "L3", "C", null, 3));
		qlist.add(new TQuest("Q308", null, "L3", "C", null, 3));
		qlist.add(new TQuest("Q309", null, "L3", "C", null, 3));
		qlist.add(new TQuest("Q310", null, "L3", "C", null, 3));

		randomUnits(qlist, tmap);

		System.out.println("result : "+tmap);
		System.out.println("size : "+tmap.size());
	}

	/**
	 * Rebuilds the counts and replaces any earlier ones. With a total of 0 or less, or null
	 * percents, the vector is left empty.
	 */
	public void weightUnits(){
		if (vector == null) {
			vector = new Vector();
		}
		vector.clear();

		// weight units
		if (totalUnits > 0 && percents != null) {
			BigDecimal units = new BigDecimal(totalUnits);
			for (BigDecimal b : percents) {
				// A null percent counts as zero for its level.
				if (b == null) {
					b = new BigDecimal(0);
				}
				BigDecimal bd = b.multiply(units);
				// The quotient keeps the product's scale, so with whole percents 350/100 becomes 3
				// and 175/100 becomes 2 before intValue.
				bd = bd.divide(ONE_HUNDRED, RoundingMode.HALF_DOWN);

				// A fractional percent keeps its decimals in the quotient, and intValue then
				// truncates them. For example, 12.5 of 10 gives 125.0/100, which rounds half down
				// to 1.2 at one decimal and becomes 1.
				vector.add(bd.intValue());
			}

			// recalculate
			if (vector.size() > 0) {
				int sumUnits = 0;
				for(Integer i : vector){
					sumUnits += i.intValue();
				}
				// The first level absorbs the rounding gap so the counts sum to totalUnits.
				// Example: a total of 10 with 33, 33, 34 gives 3, 3, 3 and a gap of 1, ending at
				// [4, 3, 3]. Percents summing to more than 100 make the gap negative.
				int dif = totalUnits - sumUnits;
				if (dif != 0) {
					Integer first = vector.get(0);
					first+=dif;	// add the difference to the first level.
					vector.set(0, first);
				}
			}
		}
	}
}
