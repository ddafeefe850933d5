// Puzzle mini-games. Each one is driven by a phase: 0 sets it up, 1 runs one update step, 2 draws it.
public final class PuzzleScreens
{

	/**
	 * Label such as "+7" or "-12" for the step shown by numberPathPuzzle. It is rebuilt each time
	 * a new grid is generated.
	 */
	static String deltaText;

	/**
	 * Shows an equation of two numbers, an operator and a result with one of the four items
	 * hidden, and the player picks the hidden item from four options. phase 0 allocates the
	 * scratch slots and operator strings. phase 1 advances subState: 0 help, 2 countdown, 3
	 * generate, 4 slide in, 5 choose, 6 and 7 result, 8 slide out, 1 time-up box. phase 2 draws
	 * from frameSubState. Generation works in slots 5 to 9 and copies the finished equation to
	 * slots 10 to 14, which are the only equation slots the drawing reads.
	 */
	public static final void arithmeticPuzzle(int phase)
	{
		if(phase == 0)
		{
			// Slots 24 to 27 hold the four numeric options and slot 28 the index of the correct
			// one. Slots 29 and 30 are the equation kind and the number range, chosen again for
			// each equation.
			MainCanvas.scratchInts = new int[31];
			MainCanvas.scratchStrings = new String[4];
			MainCanvas.initRound();
			MainCanvas.scratchInts[(15)] = 0;
			// Slot 19 is the strip's horizontal offset in pixels. 128 puts the 128-px strip fully
			// off screen and 0 puts it in place.
			MainCanvas.scratchInts[(19)] = 128;
			// The array index is the operator code kept in slots 6 and 11. The options bar draws
			// these four strings in the same order, so when the operator is hidden the option
			// index equals the operator code.
			MainCanvas.scratchStrings[(0)] = "+";
			MainCanvas.scratchStrings[(1)] = "-";
			MainCanvas.scratchStrings[(2)] = "*";
			MainCanvas.scratchStrings[(3)] = "/";
			MainCanvas.setFirstSubState(2, 0);
			// Slot 23 times the time-up box. It is set to 0 when the box opens, so this start value
			// is not read.
			MainCanvas.scratchInts[(23)] = 3999;
		}
		if(phase == 1)
		{
			// frameSubState mirrors subState for this frame, so the draw phase sees the same sub-state
			// that was updated.
			MainCanvas.frameSubState = MainCanvas.subState;
			// The round timer and updateRound are skipped while the time-up box (state 1) is
			// showing.
			if(MainCanvas.frameSubState != 1)
			{
				// When updateTimer returns true, subState and frameSubState both become 1 at once,
				// so this frame's switch and draw already treat the box as open. Slot 23 restarts
				// from 0 to time the box, and the level is saved. updateRound still runs once in
				// that frame because the check above used the old state.
				if(MainCanvas.updateTimer())
				{
					MainCanvas.subState = 1;
					MainCanvas.frameSubState = 1;
					MainCanvas.scratchInts[(23)] = 0;
					MainCanvas.setSoftKeys(-5, -5);
					MainCanvas.saveLevel();
				}
				MainCanvas.updateRound();
			}
			int pick;
			// The switch reads frameSubState, so a state written to subState inside a case is
			// acted on at the next update. Only the time-up change above takes effect in the same
			// frame.
			switch(MainCanvas.frameSubState)
			{
				case 0:
				{
					if(MainCanvas.anyKeyPressed()) MainCanvas.subState = 2;
				}
				break;
				case 1:
				{
					// Slot 23 adds each frame's delta while the box is shown. Once it reaches
					// 1500, or on any down or repeated key, hasEvent is called.
					MainCanvas.scratchInts[(23)] += MainCanvas.frameDelta;
					if(MainCanvas.scratchInts[(23)] >= 1500 || (MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) MainCanvas.hasEvent();
				}
				break;
				case 2:
				{
					// Once updateCountdown reports the countdown is finished, state 3 generates
					// the first equation.
					if(MainCanvas.updateCountdown()) MainCanvas.subState = 3;
				}
				break;
				case 5:
				{
					// updateSelection is given 0 and 4 for the four options. The mask 0x40020
					// submits the answer: checkSelection compares it with slot 28, the correct
					// option, giving state 6 when true and 7 otherwise.
					MainCanvas.updateSelection(0, 4);
					if((MainCanvas.keysDown & 0x40020) != 0)
					{
						if(MainCanvas.checkSelection(MainCanvas.scratchInts[(28)]))
							MainCanvas.subState = 6;
						else MainCanvas.subState = 7;
					}
					if(MainCanvas.cheatMode) MainCanvas.handleCheatKeys(6);
				}
				break;
				case 6:
				case 7:
				{
					if(MainCanvas.waitForKey()) MainCanvas.subState = 8;
				}
				break;
				case 4:
				{
					// Slot 19 falls by 32 each update (128, 96, 64, 32, 0), so the strip lands
					// after four updates. Then answerTime restarts, selection is set to -1 and
					// choosing begins.
					MainCanvas.scratchInts[19] -= 32;
					if(MainCanvas.scratchInts[19] <= 0)
					{
						MainCanvas.answerTime = 0;
						MainCanvas.selection = -1;
						MainCanvas.subState = 5;
					}
				}
				break;
				case 8:
				{
					// The slide-out shifts slot 19 left by two bits. A 0 is first raised to 1, so
					// the values run 1, 4, 16, 64, 256. A value at or over 128 is clamped to 128,
					// and a new equation is generated.
					if(MainCanvas.scratchInts[19] >= 128)
					{
						MainCanvas.scratchInts[19] = 128;
						MainCanvas.subState = 3;
					}
					else
					{
						MainCanvas.scratchInts[19] <<= 2;
						if(MainCanvas.scratchInts[19] == 0) MainCanvas.scratchInts[19] = 1;
					}
				}
				break;
				case 3:
				{
					// difficulty band picks the equation kind (29) and the number range (30)
					MainCanvas.scratchInts[(16)] = MainCanvas.level * 8 / 100;
					// level * 8 / 100 gives bands 0 to 7. Level 50 gives 400 / 100 = 4, where the
					// kinds are additions 2 to 5 with ranges 3 down to 0. Band 0 sets range -1,
					// but its kinds 0, 6 and 1 never read the range.
					switch(MainCanvas.scratchInts[(16)])
					{
						case 0:
							// Band 0 picks small sums (kind 0), small products (kind 6) or sums of
							// two single digits that reach ten (kind 1), each one third of the
							// time.
							pick = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 3;
							switch(pick)
							{
								case 0:
									MainCanvas.scratchInts[(29)] = 0;
									MainCanvas.scratchInts[(30)] = -1;
									break;
								case 1:
									MainCanvas.scratchInts[(29)] = 6;
									MainCanvas.scratchInts[(30)] = -1;
									break;
								case 2:
									MainCanvas.scratchInts[(29)] = 1;
									MainCanvas.scratchInts[(30)] = -1;
							}
							break;
						case 1:
							MainCanvas.scratchInts[(29)] = 2;
							MainCanvas.scratchInts[(30)] = 0;
							break;
						case 2:
							pick = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 3;
							switch(pick)
							{
								case 0:
									MainCanvas.scratchInts[(29)] = 2;
									MainCanvas.scratchInts[(30)] = 1;
									break;
								case 1:
									MainCanvas.scratchInts[(29)] = 3;
									MainCanvas.scratchInts[(30)] = 0;
									break;
								case 2:
									MainCanvas.scratchInts[(29)] = 7;
									MainCanvas.scratchInts[(30)] = 4;
							}
							break;
						case 3:
							pick = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 4;
							switch(pick)
							{
								case 0:
									MainCanvas.scratchInts[(29)] = 2;
									MainCanvas.scratchInts[(30)] = 2;
									break;
								case 1:
									MainCanvas.scratchInts[(29)] = 3;
									MainCanvas.scratchInts[(30)] = 1;
									break;
								case 2:
									MainCanvas.scratchInts[(29)] = 7;
									MainCanvas.scratchInts[(30)] = 5;
									break;
								case 3:
									MainCanvas.scratchInts[(29)] = 4;
									MainCanvas.scratchInts[(30)] = 0;
							}
							break;
						case 4:
							pick = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 4;
							switch(pick)
							{
								case 0:
									MainCanvas.scratchInts[(29)] = 2;
									MainCanvas.scratchInts[(30)] = 3;
									break;
								case 1:
									MainCanvas.scratchInts[(29)] = 3;
									MainCanvas.scratchInts[(30)] = 2;
									break;
								case 2:
									MainCanvas.scratchInts[(29)] = 4;
									MainCanvas.scratchInts[(30)] = 1;
									break;
								case 3:
									MainCanvas.scratchInts[(29)] = 5;
									MainCanvas.scratchInts[(30)] = 0;
							}
							break;
						case 5:
							pick = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 4;
							switch(pick)
							{
								case 0:
									MainCanvas.scratchInts[(29)] = 3;
									MainCanvas.scratchInts[(30)] = 3;
									break;
								case 1:
									MainCanvas.scratchInts[(29)] = 4;
									MainCanvas.scratchInts[(30)] = 2;
									break;
								case 2:
									MainCanvas.scratchInts[(29)] = 5;
									MainCanvas.scratchInts[(30)] = 1;
									break;
								case 3:
									MainCanvas.scratchInts[(29)] = 8;
									MainCanvas.scratchInts[(30)] = 6;
							}
							break;
						case 6:
							pick = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 3;
							switch(pick)
							{
								case 0:
									MainCanvas.scratchInts[(29)] = 4;
									MainCanvas.scratchInts[(30)] = 3;
									break;
								case 1:
									MainCanvas.scratchInts[(29)] = 5;
									MainCanvas.scratchInts[(30)] = 2;
									break;
								case 2:
									MainCanvas.scratchInts[(29)] = 8;
									MainCanvas.scratchInts[(30)] = 7;
							}
							break;
						case 7:
							pick = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 2;
							switch(pick)
							{
								case 0:
									MainCanvas.scratchInts[(29)] = 5;
									MainCanvas.scratchInts[(30)] = 3;
									break;
								case 1:
									MainCanvas.scratchInts[(29)] = 8;
									MainCanvas.scratchInts[(30)] = 8;
							}
					}
					int result = 0;
					int left = 0;
					int right = 0;
					int rangeLow = -1;
					int rangeHigh = -1;
					// Kinds 2 to 5 loop n from rangeLow up to rangeHigh - 1. Kinds 7 and 8 divide
					// by the bounds and keep their products between rangeLow and rangeHigh
					// inclusive.
					switch(MainCanvas.scratchInts[(30)])
					{
						case 0:
							rangeLow = 12;
							rangeHigh = 33;
							break;
						case 1:
							rangeLow = 34;
							rangeHigh = 55;
							break;
						case 2:
							rangeLow = 56;
							rangeHigh = 77;
							break;
						case 3:
							rangeLow = 78;
							rangeHigh = 99;
							break;
						case 4:
							rangeLow = 10;
							rangeHigh = 33;
							break;
						case 5:
							rangeLow = 34;
							rangeHigh = 99;
							break;
						case 6:
							rangeLow = 10;
							rangeHigh = 39;
							break;
						case 7:
							rangeLow = 40;
							rangeHigh = 69;
							break;
						case 8:
							rangeLow = 70;
							rangeHigh = 99;
					}
					switch(MainCanvas.scratchInts[(29)])
					{
						case 0:
						{
							// Kind 0 lists the 20 pairs with left <= right and left + right <= 9
							// and draws one uniformly. Rolls 0 to 7 give 1 + 1 to 1 + 8, 8 to 13
							// give 2 + 2 to 2 + 7, 14 to 17 give 3 + 3 to 3 + 6, and 18 and 19
							// give 4 + 4 and 4 + 5.
							int roll = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 20;
							if(roll < 8)
							{
								left = 1;
								right = roll + 1;
							}
							else if(roll < 14)
							{
								left = 2;
								right = roll - 8 + 2;
							}
							else if(roll < 18)
							{
								left = 3;
								right = roll - 14 + 3;
							}
							else
							{
								left = 4;
								right = roll - 18 + 4;
							}
							result = left + right;
						}
						break;
						case 1:
						{
							// Kind 1 lists the 25 pairs with right <= left <= 9 and a sum of 10 or
							// more: 9 + 1 to 9 + 9, 8 + 2 to 8 + 8, 7 + 3 to 7 + 7, 6 + 4 to 6 +
							// 6, and 5 + 5 for roll 24.
							int roll = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 25;
							if(roll < 9)
							{
								left = 9;
								right = roll + 1;
							}
							else if(roll < 16)
							{
								left = 8;
								right = roll - 9 + 2;
							}
							else if(roll < 21)
							{
								left = 7;
								right = roll - 16 + 3;
							}
							else if(roll < 24)
							{
								left = 6;
								right = roll - 21 + 4;
							}
							else
							{
								left = 5;
								right = roll - 24 + 5;
							}
							result = left + right;
						}
						break;
						case 2:
						{
							// Kind 2 weights each sum n by its units digit, one unit per
							// single-digit right from 1 to n % 10. Every (n, right) pair is
							// therefore equally likely, and left = n - right keeps n's tens with
							// no carry. Sums ending in 0 weigh 0 and are never picked. For range
							// 12 to 33, n = 12 yields 10 + 2 or 11 + 1.
							int total = 0;
							for(int n = rangeLow; n < rangeHigh; ++n)
								total += n % 10;
							int target = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % total;
							int running = 0;
							for(int n = rangeLow; n < rangeHigh; ++n)
							{
								running += n % 10;
								if(target < running)
								{
									result = n;
									right = running - target;
									left = result - right;
									break;
								}
							}
						}
						break;
						case 3:
						{
							// Kind 3 weights each n whose tens are 20 or more by 9 - n % 10, one
							// unit per single-digit right above n's units, so left + right always
							// carries. right = 10 - (running - target) runs from n % 10 + 1 to 9.
							// For n = 23 the six picks give right 4 to 9 and left 19 down to 14.
							int total = 0;
							for(int n = rangeLow; n < rangeHigh; ++n)
							{
								int weight = 9 - n % 10;
								if(n - n % 10 > 10) total += weight;
							}
							int target = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % total;
							int running = 0;
							for(int n = rangeLow; n < rangeHigh; ++n)
							{
								int weight = 9 - n % 10;
								if(n - n % 10 > 10) running += weight;
								if(target < running)
								{
									result = n;
									right = 10 - (running - target);
									left = result - right;
									break;
								}
							}
						}
						break;
						case 4:
						{
							int total = 0;
							// Kinds 4 and 5 add two two-digit numbers, so n starts at 20 at the
							// least. right runs from 10 up to half = n / 2, which keeps left >=
							// right.
							int start = 20 > rangeLow ? 20 : rangeLow;
							for(int n = start; n < rangeHigh; ++n)
							{
								int half = n / 2;
								// The first term counts the full tens blocks of right below half's
								// tens, each with n % 10 + 1 unit choices (0 up to n's units, so
								// no carry). The second term counts the values in half's own tens
								// block, capped by half's units. For n = 67 and half 33: 8 * 2 +
								// min(8, 4) = 20 values, namely right 10 to 17, 20 to 27 and 30 to
								// 33.
								total += (n % 10 + 1) * (half / 10 - 1) + (n % 10 + 1 < half % 10 + 1 ? n % 10 + 1 : half % 10 + 1);
							}
							int target = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % total;
							int running = 0;
							for(int n = start; n < rangeHigh; ++n)
							{
								int half = n / 2;
								int unitChoices = n % 10 + 1;
								int weight = unitChoices * (half / 10 - 1) + (unitChoices < half % 10 + 1 ? unitChoices : half % 10 + 1);
								running += weight;
								if(target < running)
								{
									result = n;
									int offset = target - (running - weight);
									// offset / unitChoices picks the tens of right (starting at 10) and
									// offset % unitChoices picks its units. For n = 45, offsets 0 to 5
									// give 10 to 15 and offsets 6 to 8 give 20 to 22. right never
									// exceeds half, so left >= right, and no carry occurs.
									right = (offset / unitChoices + 1) * 10 + offset % unitChoices;
									left = result - right;
									break;
								}
							}
						}
						break;
						case 5:
						{
							int total = 0;
							int start = 20 > rangeLow ? 20 : rangeLow;
							for(int n = start; n < rangeHigh; ++n)
							{
								int half = n / 2;
								// Kind 5 keeps right's units above n's units, so every sum
								// carries. It counts 9 - n % 10 choices per full tens block, plus
								// max(0, half % 10 - n % 10) in half's own block. For n = 43 and
								// half 21: 6 * 1 + 0 = 6 values.
								total += (9 - n % 10) * (half / 10 - 1) + (0 > half % 10 - n % 10 ? 0 : half % 10 - n % 10);
							}
							int target = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % total;
							int running = 0;
							for(int n = start; n < rangeHigh; ++n)
							{
								int half = n / 2;
								int unitChoices = 9 - n % 10;
								int weight = unitChoices * (half / 10 - 1) + (0 > half % 10 - n % 10 ? 0 : half % 10 - n % 10);
								running += weight;
								if(target < running)
								{
									result = n;
									int offset = target - (running - weight);
									// offset / unitChoices picks the tens block from 10 upwards,
									// and offset % unitChoices + n % 10 + 1 gives the units. For n
									// = 43, offset 0 gives right 14 and left 29, and offset 5
									// gives right 19 and left 24.
									right = (offset / unitChoices + 1) * 10 + offset % unitChoices + n % 10 + 1;
									left = result - right;
									break;
								}
							}
						}
						break;
						case 6:
							// Kind 6 picks one of six groups with equal chance: 0 times 1 to 9, 1
							// times 1 to 9, or the fixed pairs 2 x 2, 2 x 3, 2 x 4 and 3 x 3. Only
							// the first group can give a zero operand or product.
							switch((MainCanvas.random.nextInt() & 0x7FFFFFFF) % 6)
							{
								case 0:
									left = 0;
									right = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 9 + 1;
									break;
								case 1:
									left = 1;
									right = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 9 + 1;
									break;
								case 2:
									left = 2;
									right = 2;
									break;
								case 3:
									left = 2;
									right = 3;
									break;
								case 4:
									left = 2;
									right = 4;
									break;
								case 5:
									left = 3;
									right = 3;
							}
							result = left * right;
							break;
						case 7:
						{
							int total = 0;
							int first;
							// Kind 7 multiplies two single digits with left <= right. The first
							// factor is the smallest m from 2 with rangeLow / m <= 9. For each m,
							// right runs from max(m, ceil(rangeLow / m)) to min(9, rangeHigh / m),
							// so m * right stays within the inclusive range. The factors stop once
							// rangeHigh / m <= m.
							for(first = 2; rangeLow / first > 9; ++first)
								;
							for(int m = first; rangeHigh / m > m; ++m)
							{
								int lowest = rangeLow / m + (rangeLow % m == 0 ? 0 : 1);
								int from = m > lowest ? m : lowest;
								// For range 10 to 33: m = 2 allows right 5 to 9 (5 values), m = 3
								// allows 4 to 9 (6), m = 4 allows 4 to 8 (5), and m = 5 allows 5
								// and 6 (2). m = 6 stops the loop because 33 / 6 = 5, giving a
								// total of 18.
								total += (9 < rangeHigh / m ? 9 : rangeHigh / m) - from + 1;
							}
							int target = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % total;
							int running = 0;
							int factor;
							// The second pass walks the same factors and counts, so target lands
							// on one (factor, right) pair with every pair equally likely.
							for(factor = 2; rangeLow / factor > 9; ++factor)
								;
							while(rangeHigh / factor > factor)
							{
								int lowest = rangeLow / factor + (rangeLow % factor == 0 ? 0 : 1);
								int from = factor > lowest ? factor : lowest;
								int count = (9 < rangeHigh / factor ? 9 : rangeHigh / factor) - from + 1;
								running += count;
								if(target < running)
								{
									left = factor;
									right = from + (target - (running - count));
									result = left * right;
									break;
								}
								++factor;
							}
						}
						break;
						case 8:
						{
							int total = 0;
							// Kind 8 pairs a single-digit factor from 2 with a right of at least
							// 10, for as long as rangeHigh / m > 9. For range 70 to 99, m = 2
							// allows right 35 to 49 (15 values) and m = 9 allows 10 and 11 (2);
							// then m = 10 stops the loop.
							for(int m = 2; rangeHigh / m > 9; ++m)
							{
								int lowest = rangeLow / m + (rangeLow % m == 0 ? 0 : 1);
								int from = 10 > lowest ? 10 : lowest;
								total += rangeHigh / m - from + 1;
							}
							int target = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % total;
							int running = 0;
							int factor = 2;
							while(rangeHigh / factor > 9)
							{
								int lowest = rangeLow / factor + (rangeLow % factor == 0 ? 0 : 1);
								int from = 10 > lowest ? 10 : lowest;
								int count = rangeHigh / factor - from + 1;
								running += count;
								if(target < running)
								{
									left = factor;
									right = from + (target - (running - count));
									result = left * right;
									break;
								}
								++factor;
							}
						}
						break;
					}
					// Kinds 0 to 5 become + (code 0: operands in random order, result after =) or
					// - (code 1: result first, so result minus one operand equals the other).
					// Kinds 6 to 8 become * (code 2) or / (code 3) the same way. For 3 and 4 with
					// -, the equation is 7 - 4 = 3 or 7 - 3 = 4. Slots 5, 7 and 8 are the numbers
					// in drawing order.
					if(MainCanvas.scratchInts[(29)] <= 5)
					{
						if((MainCanvas.random.nextInt() & 0x7FFFFFFF) % 2 == 0)
						{
							MainCanvas.scratchInts[(6)] = 0;
							MainCanvas.scratchInts[(8)] = result;
							if((MainCanvas.random.nextInt() & 0x7FFFFFFF) % 2 == 0)
							{
								MainCanvas.scratchInts[(5)] = left;
								MainCanvas.scratchInts[(7)] = right;
							}
							else
							{
								MainCanvas.scratchInts[(5)] = right;
								MainCanvas.scratchInts[(7)] = left;
							}
						}
						else
						{
							MainCanvas.scratchInts[(6)] = 1;
							MainCanvas.scratchInts[(5)] = result;
							if((MainCanvas.random.nextInt() & 0x7FFFFFFF) % 2 == 0)
							{
								MainCanvas.scratchInts[(7)] = left;
								MainCanvas.scratchInts[(8)] = right;
							}
							else
							{
								MainCanvas.scratchInts[(7)] = right;
								MainCanvas.scratchInts[(8)] = left;
							}
						}
					}
					else if((MainCanvas.random.nextInt() & 0x7FFFFFFF) % 2 == 0)
					{
						MainCanvas.scratchInts[(6)] = 2;
						MainCanvas.scratchInts[(8)] = result;
						if((MainCanvas.random.nextInt() & 0x7FFFFFFF) % 2 == 0)
						{
							MainCanvas.scratchInts[(5)] = left;
							MainCanvas.scratchInts[(7)] = right;
						}
						else
						{
							MainCanvas.scratchInts[(5)] = right;
							MainCanvas.scratchInts[(7)] = left;
						}
					}
					else
					{
						MainCanvas.scratchInts[(6)] = 3;
						MainCanvas.scratchInts[(5)] = result;
						if((MainCanvas.random.nextInt() & 0x7FFFFFFF) % 2 == 0)
						{
							MainCanvas.scratchInts[(7)] = left;
							MainCanvas.scratchInts[(8)] = right;
						}
						else
						{
							MainCanvas.scratchInts[(7)] = right;
							MainCanvas.scratchInts[(8)] = left;
						}
						// never divide by zero
						if(MainCanvas.scratchInts[(7)] == 0)
						{
							// A zero divisor can come only from kind 6's 0 times right. The swap
							// gives 0 / right = 0.
							int swap = MainCanvas.scratchInts[(8)];
							MainCanvas.scratchInts[(8)] = MainCanvas.scratchInts[(7)];
							MainCanvas.scratchInts[(7)] = swap;
						}
					}
					// choose which slot of the equation is hidden
					if(MainCanvas.scratchInts[(8)] == 0)
						if((MainCanvas.random.nextInt() & 0x7FFFFFFF) % 2 == 0)
							MainCanvas.scratchInts[(9)] = MainCanvas.scratchInts[(5)] == 0 ? 0 : 2;
						else
							MainCanvas.scratchInts[(9)] = 3;
					else if(MainCanvas.scratchInts[(7)] == 1)
						switch((MainCanvas.random.nextInt() & 0x7FFFFFFF) % 3)
						{
							// Slot 9 is the hidden position: 0 first number, 1 operator, 2 second
							// number, 3 the number after =. In this chain the operator stays
							// visible when the number after = is 0, when the second number is 1,
							// or when the numbers are 2 and 2 under + or * or 4 and 2 under - or
							// /. These include pairs that give the same value, such as x * 1 and x
							// / 1, 2 + 2 and 2 * 2, and 4 - 2 and 4 / 2. A zero after = hides
							// position 0 (or 2 if the first number is also 0) or position 3, with
							// even chance.
							case 0:
								MainCanvas.scratchInts[(9)] = 0;
								break;
							case 1:
								MainCanvas.scratchInts[(9)] = 2;
								break;
							case 2:
								MainCanvas.scratchInts[(9)] = 3;
						}
					else if(MainCanvas.scratchInts[(5)] == 2 && MainCanvas.scratchInts[(7)] == 2 && (MainCanvas.scratchInts[(6)] == 0 || MainCanvas.scratchInts[(6)] == 2))
						switch((MainCanvas.random.nextInt() & 0x7FFFFFFF) % 3)
						{
							case 0:
								MainCanvas.scratchInts[(9)] = 0;
								break;
							case 1:
								MainCanvas.scratchInts[(9)] = 2;
								break;
							case 2:
								MainCanvas.scratchInts[(9)] = 3;
						}
					else if(MainCanvas.scratchInts[(5)] == 4 && MainCanvas.scratchInts[(7)] == 2 && (MainCanvas.scratchInts[(6)] == 1 || MainCanvas.scratchInts[(6)] == 3))
						switch((MainCanvas.random.nextInt() & 0x7FFFFFFF) % 3)
						{
							case 0:
								MainCanvas.scratchInts[(9)] = 0;
								break;
							case 1:
								MainCanvas.scratchInts[(9)] = 2;
								break;
							case 2:
								MainCanvas.scratchInts[(9)] = 3;
						}
					else
						MainCanvas.scratchInts[(9)] = (MainCanvas.random.nextInt() & 0xFFFF) % 4;
					// Slots 10 to 14 are the copy that the drawing and the answer setup read.
					// Slots 5 to 9 are only generation work.
					MainCanvas.scratchInts[(10)] = MainCanvas.scratchInts[(5)];
					MainCanvas.scratchInts[(11)] = MainCanvas.scratchInts[(6)];
					MainCanvas.scratchInts[(12)] = MainCanvas.scratchInts[(7)];
					MainCanvas.scratchInts[(13)] = MainCanvas.scratchInts[(8)];
					MainCanvas.scratchInts[(14)] = MainCanvas.scratchInts[(9)];
					// With the operator hidden, the four options are the operator strings in code
					// order, so the correct option is the operator code itself.
					if(MainCanvas.scratchInts[(14)] == 1)
						MainCanvas.scratchInts[(28)] = MainCanvas.scratchInts[(11)];
					else
					{
						// Otherwise the answer lands on a random option. The next three options,
						// wrapping mod 4, get decoys with the same tens digit and the units
						// shifted mod 10 by amounts drawn from 1 to 3, 4 to 6 and 7 to 9. For 47
						// with shifts 2, 5 and 8, the decoys are 49, 42 and 45.
						MainCanvas.scratchInts[(28)] = MainCanvas.randomRange(0, 3);
						MainCanvas.scratchInts[(24 + MainCanvas.scratchInts[(28)])] = MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(14)])];
						int tens = MainCanvas.scratchInts[(24 + MainCanvas.scratchInts[(28)])] / 10;
						int units = MainCanvas.scratchInts[(24 + MainCanvas.scratchInts[(28)])] % 10;
						int decoyUnits = (units + MainCanvas.randomRange(1, 3)) % 10;
						MainCanvas.scratchInts[(24 + (MainCanvas.scratchInts[(28)] + 1) % 4)] = 10 * tens + decoyUnits;
						decoyUnits = (units + MainCanvas.randomRange(4, 6)) % 10;
						MainCanvas.scratchInts[(24 + (MainCanvas.scratchInts[(28)] + 2) % 4)] = 10 * tens + decoyUnits;
						decoyUnits = (units + MainCanvas.randomRange(7, 9)) % 10;
						MainCanvas.scratchInts[(24 + (MainCanvas.scratchInts[(28)] + 3) % 4)] = 10 * tens + decoyUnits;
					}
					// The strip is reset off screen and the slide-in starts.
					MainCanvas.scratchInts[(19)] = 128;
					MainCanvas.subState = 4;
				}
			}
		}
		if(phase != 2) return;
		// Title, timer and palette are drawn in every state. States 0 to 2 then show help, the
		// time-up box or the countdown instead of the equation.
		MainCanvas.drawTitleBar(MainCanvas.graphics, MainCanvas.textTable[3]);
		MainCanvas.drawTimer();
		MainCanvas.spritesCommon[(1)].setPalette(1);
		if(MainCanvas.frameSubState == 2 || MainCanvas.frameSubState == 1 || MainCanvas.frameSubState == 0)
		{
			if(MainCanvas.frameSubState == 1)
				MainCanvas.drawMessageBox();
			else if(MainCanvas.frameSubState == 0)
				MainCanvas.updateHelp(false);
			else if(MainCanvas.frameSubState == 2) MainCanvas.drawCountdown(MainCanvas.timerLeft);
		}
		else
		{
			// Outside the slides slot 19 is 0, so slideX is 0. During state 3 it is still 128 from
			// the slide-out, which keeps the strip off screen.
			int slideX = MainCanvas.scratchInts[(19)];
			// The strip enters from the left while sliding in (state 4) and leaves to the right
			// while sliding out (state 8).
			if(MainCanvas.frameSubState == 4) slideX = -MainCanvas.scratchInts[(19)];
			MainCanvas.graphics.setColor(MainCanvas.secondaryColor);
			MainCanvas.graphics.fillRect(slideX, 35, 128, 30);
			MainCanvas.graphics.setColor(16777215);
			MainCanvas.graphics.fillRect(slideX, 35, 128, 1);
			MainCanvas.graphics.fillRect(slideX, 64, 128, 1);
			// The numbers sit at x 24, 64 and 104 and the operator at 44, all offset by slideX.
			// Hidden position 3 uses multiplier 4 to skip the = at 84, so gapOffset is 0, 20, 40
			// or 80 and the gap is centred on 24 + gapOffset.
			int gapOffset = 20 * (MainCanvas.scratchInts[(14)] == 3 ? MainCanvas.scratchInts[(14)] + 1 : MainCanvas.scratchInts[(14)]);
			MainCanvas.spritesCommon[(1)].drawNumber(MainCanvas.graphics, MainCanvas.scratchInts[(10)], slideX + 24, 48, 17);
			MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[(MainCanvas.scratchInts[(11)])], slideX + 44, 48, 17);
			MainCanvas.spritesCommon[(1)].drawNumber(MainCanvas.graphics, MainCanvas.scratchInts[(12)], slideX + 64, 48, 17);
			MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, "=", slideX + 84, 48, 17);
			MainCanvas.spritesCommon[(1)].drawNumber(MainCanvas.graphics, MainCanvas.scratchInts[(13)], slideX + 104, 48, 17);
			MainCanvas.graphics.setColor(16777215);
			// This box covers the hidden item before "?" or the answer is drawn over it.
			MainCanvas.graphics.fillRect(gapOffset + slideX + 24 - 11, 43, 22, 14);
			int gapX = 24 + gapOffset + slideX;
			// The correct answer is shown only once the result is known (states 6 to 8). Until then
			// the gap shows "?".
			if(MainCanvas.frameSubState == 6 || MainCanvas.frameSubState == 7 || MainCanvas.frameSubState == 8)
			{
				// After the answer, the gap shows the correct option (operator string or number),
				// whichever option was picked.
				if(MainCanvas.scratchInts[(14)] == 1)
				{
					String operator = MainCanvas.scratchStrings[(0 + MainCanvas.scratchInts[(28)])];
					MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, operator, gapX, 48, 17);
				}
				else
				{
					MainCanvas.spritesCommon[(1)].drawNumber(MainCanvas.graphics, MainCanvas.scratchInts[(24 + MainCanvas.scratchInts[(28)])], gapX, 48, 17);
				}
			}
			else MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, "?", gapX, 48, 17);
			// The choice bar appears while choosing and in the result states 6 and 7, but not
			// during the slide-out.
			if(MainCanvas.frameSubState >= 5 && MainCanvas.frameSubState <= 7)
			{
				MainCanvas.graphics.setColor(MainCanvas.secondaryColor);
				MainCanvas.graphics.fillRect(0, 85, 128, 12);
				MainCanvas.graphics.setColor(16777215);
				MainCanvas.graphics.drawLine(0, 84, 128, 84);
				MainCanvas.graphics.drawLine(0, 97, 128, 97);
				// Options are spaced 18 px apart from x = 28, and MainCanvas.selection indexes them
				// directly.
				MainCanvas.graphics.fillRect(28 + 18 * MainCanvas.selection, 85, 18, 12);
				// The arrows bounce above and below the selected cell's centre, at x 28 + 18 *
				// selection + 9.
				MainCanvas.drawBouncing(MainCanvas.spritesCommon[(5)], 0, 28 + 18 * MainCanvas.selection + 9, 104, 0, 1, 4);
				MainCanvas.drawBouncing(MainCanvas.spritesCommon[(5)], 1, 28 + 18 * MainCanvas.selection + 9, 78, 0, -1, 4);
				// Option labels are drawn at 37 + 18 * option, the centre of each 18-px cell.
				if(MainCanvas.scratchInts[(14)] == 1)
					for(int option = 0; option < 4; ++option)
						MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[(0 + option)], 37 + option * 18, 88, 17);
				else
					for(int option = 0; option < 4; ++option)
						MainCanvas.spritesCommon[(1)].drawNumber(MainCanvas.graphics, MainCanvas.scratchInts[(24 + option)], 37 + option * 18, 88, 17);
				MainCanvas.spritesCommon[(1)].setPalette(1);
				MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, MainCanvas.textTable[(75)], 64, 107, 1);
			}
		}
		if(MainCanvas.frameSubState == 6)
			MainCanvas.drawStreakInfo(true);
		else if(MainCanvas.frameSubState == 7) MainCanvas.drawStreakInfo(false);
		// The level indicator is drawn once play has started, or in any mode other than 0.
		if(MainCanvas.modeType != 0 || MainCanvas.frameSubState > 0) MainCanvas.drawLevelIndicator();
	}

	/**
	 * Balance scales hold piles of weights, and the player picks the heaviest. Puzzles come from
	 * resource 25: a header of band boundaries, then one 64-bit record per puzzle.
	 */
	public static final void balancePuzzle(int phase)
	{
		if(phase == 0)
		{
			// The 100 longs hold at most 100 packed records. Slot 59 remembers the last record
			// used; -1 cannot match any index, so the first pick is unrestricted.
			MainCanvas.scratchInts = new int[60];
			MainCanvas.scratchLongs = new long[100];
			MainCanvas.scratchInts[(59)] = -1;
			MainCanvas.initRound();
			byte[] data = MainCanvas.readResource(25, true);
			// Reading starts at byte 2, so the first two bytes are skipped.
			int offset = 2;
			MainCanvas.scratchInts[(20)] = 0;
			int n = 0;
			// band boundaries, then one packed 64-bit record per puzzle
			for(n = 0; n < 8; ++n)
			{
				// Each boundary is a big-endian 16-bit value shifted right by 3 (+ binds tighter
				// than >>), so bytes 0x01 and 0x40 would give 320 >> 3 = 40. The boundaries fill
				// slots 21 to 28 after slot 20 = 0. Band b therefore covers records slot[20 + b]
				// to slot[21 + b] - 1, and slot 28 is the record count.
				MainCanvas.scratchInts[(20 + n + 1)] = ((data[offset] & 0xFF) << 8) + (data[offset + 1] & 0xFF) >> 3;
				offset += 2;
			}
			// Each record is eight bytes, most significant first, shifted into one long. The loop
			// reads records up to the last boundary in slot 28.
			for(n = 0; n < MainCanvas.scratchInts[(28)]; ++n)
			{
				MainCanvas.scratchLongs[(n)] = 0L;
				for(int b = 0; b < 8; ++b)
				{
					MainCanvas.scratchLongs[(n)] = MainCanvas.scratchLongs[(n)] << 8;
					MainCanvas.scratchLongs[(n)] += data[offset] & 0xFF;
					++offset;
				}
			}
			MainCanvas.setFirstSubState(2, 0);
			MainCanvas.scratchInts[(57)] = 0;
			MainCanvas.scratchInts[(58)] = 3999;
		}
		if(phase == 1)
		{
			MainCanvas.frameSubState = MainCanvas.subState;
			if(MainCanvas.frameSubState != 1)
			{
				if(MainCanvas.updateTimer())
				{
					MainCanvas.subState = 1;
					MainCanvas.frameSubState = 1;
					MainCanvas.scratchInts[(58)] = 0;
					MainCanvas.setSoftKeys(-5, -5);
					MainCanvas.saveLevel();
				}
				MainCanvas.updateRound();
			}
			switch(MainCanvas.frameSubState)
			{
				case 0:
				{
					if(MainCanvas.anyKeyPressed()) MainCanvas.subState = 2;
				}
				break;
				case 1:
				{
					MainCanvas.scratchInts[(58)] += MainCanvas.frameDelta;
					if(MainCanvas.scratchInts[(58)] >= 1500 || (MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) MainCanvas.hasEvent();
				}
				break;
				case 2:
				{
					if(MainCanvas.updateCountdown()) MainCanvas.subState = 3;
				}
				break;
				case 3:
				{
					byte level = MainCanvas.level;
					// The level bands are 0 to 5, 6 to 11, 12 to 24, 25 to 39, 40 to 54, 55 to 71,
					// 72 to 89, and 90 and up. Level 30 falls in band 3.
					int band = level < 6 ? 0 : level < 12 ? 1 : level < 25 ? 2 : level < 40 ? 3 : level < 55 ? 4 : level < 72 ? 5 : level < 90 ? 6 : 7;
					// Slot 1 is a style from 0 to 4. An item with frame offset f is drawn as frame
					// f + 4 * style.
					MainCanvas.scratchInts[(1)] = ((MainCanvas.random.nextInt() & 0x7FFFFFFF) & 0xFFFF) % 5;
					// A record is drawn from the band and drawn again while it equals the previous
					// puzzle in slot 59, so the same record never comes twice in a row.
					do
						MainCanvas.scratchInts[(4)] = ((MainCanvas.random.nextInt() & 0x7FFFFFFF) & 0xFFFF) % (MainCanvas.scratchInts[(20 + band + 1)] - MainCanvas.scratchInts[(20 + band)]) + MainCanvas.scratchInts[(20 + band)];
					while (MainCanvas.scratchInts[(4)] == MainCanvas.scratchInts[(59)]);
					MainCanvas.scratchInts[(59)] = MainCanvas.scratchInts[(4)];
					// Bits 59 and 60 of the record, plus 2, give the option count, 2 to 5.
					MainCanvas.scratchInts[(6)] = (int)(((MainCanvas.scratchLongs[(MainCanvas.scratchInts[(4)])] & 0x1800000000000000L) >> 59) + 2L);
					// Slots 7 to 10 map display positions to items, and slots 12 to 15 map items
					// to frame offsets. -1 marks an entry as free for the rejection loops below.
					for(int n = 0; n < 4; ++n)
					{
						MainCanvas.scratchInts[(7 + n)] = -1;
						MainCanvas.scratchInts[(12 + n)] = -1;
					}
					// This builds a permutation by rejection: item n goes to a random free
					// position. Item 0's position is kept in slot 5 as the correct answer.
					for(int n = 0; n < MainCanvas.scratchInts[(6)]; ++n)
					{
						do
							MainCanvas.scratchInts[(11)] = ((MainCanvas.random.nextInt() & 0x7FFFFFFF) & 0xFFFF) % MainCanvas.scratchInts[(6)];
						while (MainCanvas.scratchInts[(7 + MainCanvas.scratchInts[(11)])] >= 0);
						if(n == 0) MainCanvas.scratchInts[(5)] = MainCanvas.scratchInts[(11)];
						MainCanvas.scratchInts[(7 + MainCanvas.scratchInts[(11)])] = n;
					}
					MainCanvas.scratchInts[(11)] = ((MainCanvas.random.nextInt() & 0x7FFFFFFF) & 0xFFFF) % 4;
					// The four frame offsets are shuffled the same way, so the picture each item
					// shows changes from puzzle to puzzle.
					for(int n = 0; n < 4; ++n)
					{
						do
							MainCanvas.scratchInts[(11)] = ((MainCanvas.random.nextInt() & 0x7FFFFFFF) & 0xFFFF) % 4;
						while (MainCanvas.scratchInts[(12 + MainCanvas.scratchInts[(11)])] >= 0);
						MainCanvas.scratchInts[(12 + MainCanvas.scratchInts[(11)])] = n;
					}
					// The low two bits give the number of scales, 0 to 3. Slots 30 to 32 get a
					// random order for drawing their fields, and slots 33 to 35 get a 0 or 1 per
					// drawn scale that mirrors it.
					MainCanvas.scratchInts[(2)] = (int)(MainCanvas.scratchLongs[(MainCanvas.scratchInts[(4)])] & 3L);
					for(int n = 0; n < 3; ++n)
						MainCanvas.scratchInts[(30 + n)] = -1;
					for(int n = 0; n < MainCanvas.scratchInts[(2)]; ++n)
					{
						do
							MainCanvas.scratchInts[(45)] = ((MainCanvas.random.nextInt() & 0x7FFFFFFF) & 0xFFFF) % MainCanvas.scratchInts[(2)];
						while (MainCanvas.scratchInts[(30 + MainCanvas.scratchInts[(45)])] != -1);
						MainCanvas.scratchInts[(30 + MainCanvas.scratchInts[(45)])] = n;
					}
					for(int n = 0; n < 3; ++n)
						MainCanvas.scratchInts[(33 + n)] = ((MainCanvas.random.nextInt() & 0x7FFFFFFF) & 0xFFFF) % 2;
					// The cursor starts on position 1, and setFrame loads that item's frame for
					// drawCurrentFrame.
					MainCanvas.scratchInts[(17)] = 1;
					MainCanvas.spritesScreen[(0)].setFrame(MainCanvas.scratchInts[(12 + MainCanvas.scratchInts[(7 + MainCanvas.scratchInts[(17)])])] + MainCanvas.scratchInts[(1)] * 4, true);
					MainCanvas.answerTime = 0;
					MainCanvas.subState = 4;
				}
				break;
				case 4:
				{
					int sound = -1;
					// Mask 0x8010 moves the cursor back one position and 0x10040 moves it forward,
					// both wrapping over the option count. Each move reloads the current frame.
					if((MainCanvas.keysDown & 0x8010) != 0)
					{
						sound = 11;
						if(--MainCanvas.scratchInts[(17)] < 0) MainCanvas.scratchInts[(17)] = MainCanvas.scratchInts[(6)] - 1;
						MainCanvas.spritesScreen[(0)].setFrame(MainCanvas.scratchInts[(12 + MainCanvas.scratchInts[(7 + MainCanvas.scratchInts[(17)])])] + MainCanvas.scratchInts[(1)] * 4, true);
					}
					else if((MainCanvas.keysDown & 0x10040) != 0)
					{
						sound = 11;
						if(++MainCanvas.scratchInts[(17)] >= MainCanvas.scratchInts[(6)]) MainCanvas.scratchInts[(17)] = 0;
						MainCanvas.spritesScreen[(0)].setFrame(MainCanvas.scratchInts[(12 + MainCanvas.scratchInts[(7 + MainCanvas.scratchInts[(17)])])] + MainCanvas.scratchInts[(1)] * 4, true);
					}
					else if((MainCanvas.keysDown & 0x40020) != 0)
					{
						sound = -1;
						// The mask 0x40020 submits the answer, which is right only when the cursor
						// is on item 0's position in slot 5.
						if(MainCanvas.scratchInts[(17)] == MainCanvas.scratchInts[(5)])
						{
							MainCanvas.subState = 5;
							MainCanvas.registerAnswer(true);
						}
						else
						{
							MainCanvas.subState = 6;
							MainCanvas.registerAnswer(false);
						}
					}
					else if((MainCanvas.keysDown | MainCanvas.keysRepeated) != 0)
					{
						if(MainCanvas.cheatMode) MainCanvas.handleCheatKeys(5);
						sound = 12;
					}
					// Sound 12 plays only with more than 15 seconds left and softKeyPressed at 0.
					if(MainCanvas.timeLimit - MainCanvas.elapsedMs / 1000 > 15 && sound == 12 && MainCanvas.softKeyPressed == 0) MainCanvas.playSound(sound);
				}
				break;
				case 5:
				case 6:
				{
					if(MainCanvas.waitForKey()) MainCanvas.subState = 3;
				}
			}
		}
		if(phase != 2) return;
		MainCanvas.drawTitleBar(MainCanvas.graphics, MainCanvas.textTable[(0)]);
		MainCanvas.drawTimer();
		switch(MainCanvas.frameSubState)
		{
			case 0:
			{
				MainCanvas.updateHelp(false);
			}
			break;
			case 1:
			{
				MainCanvas.drawMessageBox();
			}
			break;
			case 2:
			{
				MainCanvas.drawCountdown(MainCanvas.timerLeft);
			}
			break;
			case 4:
			case 5:
			case 6:
			{
				MainCanvas.graphics.setColor(14020351);
				MainCanvas.graphics.fillRect(0, 97, 128, 25);
				MainCanvas.graphics.setColor(6858447);
				MainCanvas.graphics.fillRect(0, 102, 128, 15);
				MainCanvas.spritesCommon[(1)].setPalette(1);
				MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, MainCanvas.textTable[83], 64, 87, 1);
				int bit = 0;
				// One balance is drawn per scale, taking its field from the record through the
				// shuffled order in slots 30 onwards.
				for(int clue = 0; clue < MainCanvas.scratchInts[(2)]; ++clue)
				{
					// Each scale is a 19-bit field starting at bit 2 + 19 * index; the 21-bit mask also
					// takes two bits of the next field, which are not read. Java's * and + bind
					// tighter than >>, and >> tighter than &.
					MainCanvas.scratchInts[(46)] = (int)(MainCanvas.scratchLongs[(MainCanvas.scratchInts[(4)])] >> MainCanvas.scratchInts[(30 + clue)] * 19 + 2 & 0x1FFFFFL);
					// Bit 9 of the field tips the scale (frame 21 +/- 1). It also draws the first pan's
					// pile 5 px lower and the other pan's pile 5 px higher.
					MainCanvas.scratchInts[(47)] = MainCanvas.scratchInts[(46)] >> 9 & 1;
					// Slot 48 is -1 for a mirrored scale and +1 otherwise. It picks the tipped
					// frame and the side each pile sits on.
					MainCanvas.scratchInts[(48)] = MainCanvas.scratchInts[(33 + clue)] > 0 ? -1 : 1;
					// Balance x: one scale sits at 64; two at 32 and 96; three at 64, 32 and 96. y
					// is 64 for up to two scales; with three, the first is at 47 and the others at
					// 85.
					if(clue == 0 && MainCanvas.scratchInts[(2)] != 2)
						MainCanvas.scratchInts[(49)] = 64;
					else if(MainCanvas.scratchInts[(2)] - clue == 1)
						MainCanvas.scratchInts[(49)] = 96;
					else
						MainCanvas.scratchInts[(49)] = 32;
					if(MainCanvas.scratchInts[(2)] < 3)
						MainCanvas.scratchInts[(50)] = 64;
					else if(clue == 0)
						MainCanvas.scratchInts[(50)] = 47;
					else
						MainCanvas.scratchInts[(50)] = 85;
					MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, 21 + MainCanvas.scratchInts[(47)] * MainCanvas.scratchInts[(48)], MainCanvas.scratchInts[(49)], MainCanvas.scratchInts[(50)], 0, 0, 0);
					MainCanvas.scratchInts[(53)] = 0;
					// This counts the non-zero 3-bit groups at bits 16, 13 and 10. The count sets
					// how many weights the first pan's pile shows.
					for(bit = 0; bit < 9; bit += 3)
						if((MainCanvas.scratchInts[(46)] >> 16 - bit & 7) > 0) ++MainCanvas.scratchInts[(53)];
					// The first pile sits 15 px from the balance's x, toward the left when slot 48
					// is +1. The second sits 15 px toward the other side, so mirroring swaps them.
					MainCanvas.scratchInts[(54)] = MainCanvas.scratchInts[(49)] - 15 * MainCanvas.scratchInts[(48)];
					if(MainCanvas.scratchInts[(47)] > 0)
						MainCanvas.scratchInts[(55)] = MainCanvas.scratchInts[(50)] - 6;
					else
						MainCanvas.scratchInts[(55)] = MainCanvas.scratchInts[(50)] - 11;
					// drawPile gets the start bit of the three groups it draws, 16 here and 6
					// below, matching the counting loops. Slots 53 to 55 are its count and
					// position.
					MainCanvas.drawPile(16);
					MainCanvas.scratchInts[(53)] = 0;
					// The same count is taken for the groups at bits 6, 3 and 0, for the other
					// pan's pile.
					for(bit = 0; bit < 9; bit += 3)
						if((MainCanvas.scratchInts[(46)] >> 6 - bit & 7) > 0) ++MainCanvas.scratchInts[(53)];
					MainCanvas.scratchInts[(54)] = MainCanvas.scratchInts[(49)] + 15 * MainCanvas.scratchInts[(48)];
					if(MainCanvas.scratchInts[(47)] > 0)
						MainCanvas.scratchInts[(55)] = MainCanvas.scratchInts[(50)] - 16;
					else
						MainCanvas.scratchInts[(55)] = MainCanvas.scratchInts[(50)] - 11;
					MainCanvas.drawPile(6);
				}
				// The options are 19 px apart and centred on 64. Four options start at 64 - 38 =
				// 26, then 45, 64 and 83.
				MainCanvas.scratchInts[(16)] = 64 - MainCanvas.scratchInts[(6)] * 19 / 2;
				for(int option = 0; option < MainCanvas.scratchInts[(6)]; ++option)
				{
					// The selected option gets a highlight box, its current frame and bouncing
					// arrows above and below it. The other options paint their frames directly.
					if(option == MainCanvas.scratchInts[(17)])
					{
						MainCanvas.graphics.setColor(11004415);
						MainCanvas.graphics.fillRect(MainCanvas.scratchInts[(16)] - 2, 102, 18, 15);
						MainCanvas.spritesScreen[(0)].drawCurrentFrame(MainCanvas.graphics, MainCanvas.scratchInts[(16)], 103, 0, 0, 0);
						MainCanvas.drawBouncing(MainCanvas.spritesCommon[(5)], 0, MainCanvas.scratchInts[(16)] + 7, 122, 0, -1, 4);
						MainCanvas.drawBouncing(MainCanvas.spritesCommon[(5)], 1, MainCanvas.scratchInts[(16)] + 7, 97, 0, 1, 4);
					}
					else MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(12 + MainCanvas.scratchInts[(7 + option)])] + MainCanvas.scratchInts[(1)] * 4, MainCanvas.scratchInts[(16)], 103, 0, 0, 0);
					MainCanvas.scratchInts[(16)] += 19;
				}
			}
			break;
		}
		if(MainCanvas.frameSubState == 5)
			MainCanvas.drawStreakInfo(true);
		else if(MainCanvas.frameSubState == 6) MainCanvas.drawStreakInfo(false);
		if(MainCanvas.modeType != 0 || MainCanvas.frameSubState > 0) MainCanvas.drawLevelIndicator();
	}

	/**
	 * Four pieces of different sizes fill parts of an 8 by 8 grid: piece 0 the top three rows, 1
	 * the right three columns, 2 the bottom three rows, and 3 the left three columns. The player
	 * presses the four direction buttons in order from the smallest piece to the largest. States:
	 * 0 help, 2 countdown, 3 generate, 7 slide in, 4 input, 5 right, 6 wrong, 8 slide out, 1
	 * time-up box.
	 */
	public static final void sizeOrderPuzzle(int phase)
	{
		if(phase == 0)
		{
			// Slots 132 to 195 record each grid cell's owner (-1 free), and 196 to 199 record
			// which directions were pressed. Slots 40 to 43 hold the piece sizes and 68 to 71 the
			// pieces in size order. From slot 72 + 15 * piece, each piece keeps up to 15 cells.
			MainCanvas.scratchInts = new int[201];
			MainCanvas.scratchLongs = new long[7];
			MainCanvas.initRound();
			MainCanvas.scratchInts[(1)] = 0;
			// Slot 30 is the slide offset; 128 puts the pieces off screen.
			MainCanvas.scratchInts[(30)] = 128;
			MainCanvas.scratchInts[(5)] = 0;
			MainCanvas.scratchInts[(4)] = 9;
			// Slots 7 and 8 are the centre, x 64 and y 119 / 2 + 9 = 68, where the buttons are
			// drawn. Cells are 13 px (slots 2 and 3) on a 14 px pitch (slots 13 and 14), so the
			// grid's corner is at 64 - 56 + 1 = 9 and 68 - 56 + 1 = 13.
			MainCanvas.scratchInts[(7)] = 64;
			MainCanvas.scratchInts[(6)] = 128 - MainCanvas.scratchInts[(4)];
			MainCanvas.scratchInts[(8)] = MainCanvas.scratchInts[(6)] / 2 + MainCanvas.scratchInts[(4)];
			MainCanvas.scratchInts[(2)] = 13;
			MainCanvas.scratchInts[(3)] = 13;
			MainCanvas.scratchInts[(13)] = MainCanvas.scratchInts[(2)] + 1;
			MainCanvas.scratchInts[(14)] = MainCanvas.scratchInts[(3)] + 1;
			MainCanvas.scratchInts[(11)] = MainCanvas.scratchInts[(7)] - MainCanvas.scratchInts[(13)] * 4 + 1;
			MainCanvas.scratchInts[(12)] = MainCanvas.scratchInts[(8)] - MainCanvas.scratchInts[(14)] * 4 + 1;
			// scratchLongs[1] holds the latest update's wall-clock time and [0] the one before.
			// [2] gets the frame length used to fade the button flashes.
			MainCanvas.scratchLongs[(1)] = System.currentTimeMillis();
			// Slots 3 to 6 become the four buttons' flash timers. The values stored there above
			// were only needed for the layout slots computed from them.
			for(int n = 0; n < 4; ++n)
				MainCanvas.scratchInts[(3 + n)] = 0;
			MainCanvas.setFirstSubState(2, 0);
			MainCanvas.scratchInts[(36)] = 0;
			MainCanvas.scratchInts[(37)] = 3999;
		}
		if(phase == 1)
		{
			MainCanvas.frameSubState = MainCanvas.subState;
			if(MainCanvas.frameSubState != 1)
			{
				if(MainCanvas.updateTimer())
				{
					MainCanvas.subState = 1;
					MainCanvas.frameSubState = 1;
					MainCanvas.scratchInts[(37)] = 0;
					MainCanvas.setSoftKeys(-5, -5);
					MainCanvas.saveLevel();
				}
				MainCanvas.updateRound();
			}
			// The frame length is measured with System.currentTimeMillis on every update,
			// including help and countdown, so it stays current in every state.
			MainCanvas.scratchLongs[(0)] = MainCanvas.scratchLongs[(1)];
			MainCanvas.scratchLongs[(1)] = System.currentTimeMillis();
			MainCanvas.scratchLongs[(2)] = MainCanvas.scratchLongs[(1)] - MainCanvas.scratchLongs[(0)];
			switch(MainCanvas.frameSubState)
			{
				case 0:
				{
					if(MainCanvas.anyKeyPressed()) MainCanvas.subState = 2;
				}
				break;
				case 1:
				{
					MainCanvas.scratchInts[(37)] += MainCanvas.frameDelta;
					if(MainCanvas.scratchInts[(37)] >= 1500 || (MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) MainCanvas.hasEvent();
				}
				break;
				case 2:
				{
					if(MainCanvas.updateCountdown()) MainCanvas.subState = 3;
				}
				break;
				case 5:
				case 6:
				{
					if(MainCanvas.waitForKey()) MainCanvas.subState = 8;
				}
				break;
				case 7:
				{
					// The slide-in halves slot 30 from 128 down to 1 over seven updates, then
					// input starts.
					if(MainCanvas.scratchInts[(30)] == 1)
						MainCanvas.subState = 4;
					else
						MainCanvas.scratchInts[(30)] >>= 1;
				}
				break;
				case 8:
				{
					// The slide-out doubles slot 30 back to 128, and the next update generates a
					// new puzzle.
					if(MainCanvas.scratchInts[(30)] >= 128)
					{
						MainCanvas.scratchInts[(30)] = 128;
						MainCanvas.subState = 3;
					}
					else
						MainCanvas.scratchInts[(30)] <<= 1;
				}
				break;
				case 3:
				{
					// level * 30 / 100 picks the table row, so level 50 uses row 15. Slot 200
					// keeps the level for choosing cell frames when drawing.
					int row = MainCanvas.level * 30 / 100;
					MainCanvas.scratchInts[(200)] = MainCanvas.level;
					MainCanvas.scratchInts[(26)] = 0;
					for(int n = 0; n < 64; ++n)
						MainCanvas.scratchInts[(132 + n)] = -1;
					for(int n = 0; n < 4; ++n)
						MainCanvas.scratchInts[(196 + n)] = 0;
					// Bits 4 to 7 are the smallest size (slot 28). The low four bits give how many
					// of the three steps between sizes are small (slot 32); the others are large.
					short entry = MainCanvas.sizeOrderRows[(row)];
					MainCanvas.scratchInts[(28)] = entry >> 4 & 0xF;
					MainCanvas.scratchInts[(32)] = entry & 0xF;
					int smallSpan = (MainCanvas.scratchInts[(32)] - 0) * 1;
					int largeSpan = (3 - MainCanvas.scratchInts[(32)]) * 3;
					// spare is how many cells may be added on top of the minimum sizes, so that
					// the largest piece stays within 15 cells.
					int spare = 15 - (MainCanvas.scratchInts[(28)] + smallSpan + largeSpan);
					// piece sizes: first from the table, then small steps, then large steps
					int slot = 1;
					MainCanvas.scratchInts[(40)] = MainCanvas.scratchInts[(28)];
					// Small steps add exactly 1: limit is at most 1 and any value mod 1 is 0, so
					// spare is left for the large steps.
					for(int n = 0; n < MainCanvas.scratchInts[(32)]; ++n)
					{
						int extra = 0;
						if(spare > 0)
						{
							int limit = spare < 1 ? spare : 1;
							extra = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % limit;
							spare -= extra;
						}
						MainCanvas.scratchInts[(40 + slot)] = MainCanvas.scratchInts[(40 + slot - 1)] + 1 + extra;
						++slot;
					}
					// Large steps add 3 plus an extra below min(spare, 9) taken from spare. With
					// base 4 and one small step, spare is 15 - (4 + 1 + 6) = 4. The sizes are then
					// 4, 5, 8 + a and 11 + a + b with a + b at most 3, so the sizes always rise.
					for(int n = 0; n < 3 - MainCanvas.scratchInts[(32)]; ++n)
					{
						int extra = 0;
						if(spare > 0)
						{
							int limit = spare < 9 ? spare : 9;
							extra = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % limit;
							spare -= extra;
						}
						MainCanvas.scratchInts[(40 + slot)] = MainCanvas.scratchInts[(40 + slot - 1)] + 3 + extra;
						++slot;
					}
					// Each size is swapped with a random one, so which piece gets which size
					// varies.
					for(int n = 0; n < 4; ++n)
					{
						MainCanvas.scratchInts[(19)] = MainCanvas.scratchInts[(40 + n)];
						MainCanvas.scratchInts[(18)] = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 4;
						MainCanvas.scratchInts[(40 + n)] = MainCanvas.scratchInts[(40 + MainCanvas.scratchInts[(18)])];
						MainCanvas.scratchInts[(40 + MainCanvas.scratchInts[(18)])] = MainCanvas.scratchInts[(19)];
					}
					// order of pieces by ascending size
					MainCanvas.scratchInts[(33)] = 15;
					MainCanvas.scratchInts[(34)] = 0;
					// Each pass takes the smallest size above the previous pass's size (slot 34),
					// starting from 15 as the bound. The sizes are distinct, so 8, 4, 11, 5 give
					// the order 1, 3, 0, 2.
					for(int n = 0; n < 4; ++n)
					{
						for(int m = 0; m < 4; ++m)
							if(MainCanvas.scratchInts[(40 + m)] <= MainCanvas.scratchInts[(33)] && MainCanvas.scratchInts[(40 + m)] > MainCanvas.scratchInts[(34)])
							{
								MainCanvas.scratchInts[(33)] = MainCanvas.scratchInts[(40 + m)];
								MainCanvas.scratchInts[(18)] = m;
							}
						MainCanvas.scratchInts[(68 + n)] = MainCanvas.scratchInts[(18)];
						MainCanvas.scratchInts[(34)] = MainCanvas.scratchInts[(33)];
						MainCanvas.scratchInts[(33)] = 15;
					}
					// Pieces are placed in index order, each in its own band, and slot 23 counts
					// the cells placed so far.
					MainCanvas.scratchInts[(24)] = 0;
					while(MainCanvas.scratchInts[(24)] < 4)
					{
						MainCanvas.scratchInts[(23)] = 0;
						// The first pass aims for min(2, size) cells drawn from the six middle
						// band cells, local 9 to 14.
						MainCanvas.scratchInts[(20)] = 2 < MainCanvas.scratchInts[(40 + MainCanvas.scratchInts[(24)])] ? 2 : MainCanvas.scratchInts[(40 + MainCanvas.scratchInts[(24)])];
						for(int n = 0; n < 6; ++n)
							MainCanvas.scratchInts[(44 + n)] = 9 + n;
						for(int n = 0; n < 6; ++n)
						{
							MainCanvas.scratchInts[(17)] = 6 - n;
							MainCanvas.scratchInts[(18)] = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % MainCanvas.scratchInts[(17)];
							MainCanvas.scratchInts[(21)] = MainCanvas.scratchInts[(44 + MainCanvas.scratchInts[(18)])];
							// Local cell c, from 0 to 23, maps to grid index 8 * row + column.
							// Piece 0 uses row c % 3 and column c / 3, and piece 2 is the same
							// five rows lower. Piece 3 uses row c / 3 and column c % 3, and piece
							// 1 is piece 3 shifted five columns. So c = 9 gives cell 3 for piece 0
							// and cell 29 for piece 1.
							switch(MainCanvas.scratchInts[(24)])
							{
								case 0:
									MainCanvas.scratchInts[(22)] = 8 * (MainCanvas.scratchInts[(21)] % 3) + MainCanvas.scratchInts[(21)] / 3;
									break;
								case 1:
									MainCanvas.scratchInts[(22)] = 8 * (MainCanvas.scratchInts[(21)] / 3) + MainCanvas.scratchInts[(21)] % 3 + 5;
									break;
								case 2:
									MainCanvas.scratchInts[(22)] = 8 * (MainCanvas.scratchInts[(21)] % 3) + MainCanvas.scratchInts[(21)] / 3 + 40;
									break;
								case 3:
									MainCanvas.scratchInts[(22)] = 8 * (MainCanvas.scratchInts[(21)] / 3) + MainCanvas.scratchInts[(21)] % 3;
							}
							// A cell that is already owned, where the bands overlap at the
							// corners, is skipped. Otherwise the piece records the local index and
							// claims the cell.
							if(MainCanvas.scratchInts[(132 + MainCanvas.scratchInts[(22)])] == -1)
							{
								MainCanvas.scratchInts[(72 + 15 * MainCanvas.scratchInts[(24)] + MainCanvas.scratchInts[(23)])] = MainCanvas.scratchInts[(21)];
								MainCanvas.scratchInts[(132 + MainCanvas.scratchInts[(22)])] = MainCanvas.scratchInts[(24)];
								++MainCanvas.scratchInts[(23)];
							}
							if(MainCanvas.scratchInts[(23)] >= MainCanvas.scratchInts[(20)]) break;
							// The drawn candidate is replaced by the last remaining one, so each
							// candidate is tried at most once.
							MainCanvas.scratchInts[(44 + MainCanvas.scratchInts[(18)])] = MainCanvas.scratchInts[(44 + MainCanvas.scratchInts[(17)] - 1)];
						}
						// The target now becomes the piece's full size.
						MainCanvas.scratchInts[(20)] = MainCanvas.scratchInts[(40 + MainCanvas.scratchInts[(24)])];
						if(MainCanvas.scratchInts[(23)] < MainCanvas.scratchInts[(20)])
						{
							// The second pass draws from all 24 band cells. Cells this piece
							// already holds fail the owner check.
							for(int n = 0; n < 24; ++n)
								MainCanvas.scratchInts[(44 + n)] = n;
							for(int n = 0; n < 24; ++n)
							{
								MainCanvas.scratchInts[(17)] = 24 - n;
								MainCanvas.scratchInts[(18)] = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % MainCanvas.scratchInts[(17)];
								MainCanvas.scratchInts[(21)] = MainCanvas.scratchInts[(44 + MainCanvas.scratchInts[(18)])];
								switch(MainCanvas.scratchInts[(24)])
								{
									case 0:
										MainCanvas.scratchInts[(22)] = 8 * (MainCanvas.scratchInts[(21)] % 3) + MainCanvas.scratchInts[(21)] / 3;
										break;
									case 1:
										MainCanvas.scratchInts[(22)] = 8 * (MainCanvas.scratchInts[(21)] / 3) + MainCanvas.scratchInts[(21)] % 3 + 5;
										break;
									case 2:
										MainCanvas.scratchInts[(22)] = 8 * (MainCanvas.scratchInts[(21)] % 3) + MainCanvas.scratchInts[(21)] / 3 + 40;
										break;
									case 3:
										MainCanvas.scratchInts[(22)] = 8 * (MainCanvas.scratchInts[(21)] / 3) + MainCanvas.scratchInts[(21)] % 3;
								}
								if(MainCanvas.scratchInts[(132 + MainCanvas.scratchInts[(22)])] == -1)
								{
									MainCanvas.scratchInts[(72 + 15 * MainCanvas.scratchInts[(24)] + MainCanvas.scratchInts[(23)])] = MainCanvas.scratchInts[(21)];
									MainCanvas.scratchInts[(132 + MainCanvas.scratchInts[(22)])] = MainCanvas.scratchInts[(24)];
									++MainCanvas.scratchInts[(23)];
								}
								if(MainCanvas.scratchInts[(23)] >= MainCanvas.scratchInts[(20)]) break;
								MainCanvas.scratchInts[(44 + MainCanvas.scratchInts[(18)])] = MainCanvas.scratchInts[(44 + MainCanvas.scratchInts[(17)] - 1)];
							}
							// If the piece is still short after that, slot 31 marks the puzzle for
							// regeneration.
							if(MainCanvas.scratchInts[(23)] < MainCanvas.scratchInts[(20)]) MainCanvas.scratchInts[(31)] = 1;
						}
						++MainCanvas.scratchInts[(24)];
					}
					// a piece did not fit: generate again
					if(MainCanvas.scratchInts[(31)] == 1)
					{
						// Staying in state 3 makes the next update build a whole new puzzle; slot
						// 31 is cleared first.
						MainCanvas.scratchInts[(31)] = 0;
						MainCanvas.subState = 3;
					}
					else
					{
						MainCanvas.answerTime = 0;
						MainCanvas.subState = 7;
					}
				}
				break;
				case 4:
				{
					if((MainCanvas.keysDown | MainCanvas.keysRepeated) != 0)
					{
						int direction = -1;
						int sound;
						// Direction codes equal piece indices: mask 0x4004 gives 0 (top band),
						// 0x10040 gives 1 (right), 0x20100 gives 2 (bottom) and 0x8010 gives 3
						// (left).
						if((MainCanvas.keysDown & 0x4004) != 0)
						{
							sound = 11;
							direction = 0;
						}
						else if((MainCanvas.keysDown & 0x10040) != 0)
						{
							sound = 11;
							direction = 1;
						}
						else if((MainCanvas.keysDown & 0x20100) != 0)
						{
							sound = 11;
							direction = 2;
						}
						else if((MainCanvas.keysDown & 0x8010) != 0)
						{
							sound = 11;
							direction = 3;
						}
						else sound = -1;
						// Each direction counts once, and after a correct press it is ignored. The
						// first press flashes its button for 250 ms through slot 3 + direction.
						if(MainCanvas.scratchInts[(196 + direction)] == 0)
						{
							MainCanvas.scratchInts[(3 + direction)] = 250;
							// A press is right only if it names the next piece in size order; slot
							// 26 counts the correct presses. One wrong press ends the puzzle.
							if(MainCanvas.scratchInts[(68 + MainCanvas.scratchInts[(26)])] == direction)
							{
								MainCanvas.scratchInts[(196 + direction)] = 1;
								++MainCanvas.scratchInts[(26)];
							}
							else
							{
								MainCanvas.registerAnswer(false);
								MainCanvas.subState = 6;
							}
						}
						// Four correct presses complete the puzzle.
						if(MainCanvas.scratchInts[(26)] >= 4)
						{
							MainCanvas.registerAnswer(true);
							MainCanvas.subState = 5;
						}
						if(MainCanvas.cheatMode) MainCanvas.handleCheatKeys(5);
						if(MainCanvas.timeLimit - MainCanvas.elapsedMs / 1000 > 15 && sound == 12 && MainCanvas.softKeyPressed == 0) MainCanvas.playSound(sound);
					}
				}
			}
		}
		if(phase != 2) return;
		MainCanvas.drawTitleBar(MainCanvas.graphics, MainCanvas.textTable[(6)]);
		MainCanvas.drawTimer();
		if(MainCanvas.frameSubState == 2 || MainCanvas.frameSubState == 1 || MainCanvas.frameSubState == 0)
		{
			if(MainCanvas.frameSubState == 1)
				MainCanvas.drawMessageBox();
			else if(MainCanvas.frameSubState == 0)
				MainCanvas.updateHelp(false);
			else MainCanvas.drawCountdown(MainCanvas.timerLeft);
		}
		else
		{
			// Pieces are not drawn in state 3, while the puzzle is being built.
			if(MainCanvas.frameSubState != 3)
			{
				// Drawing starts at slot 26, so pieces already pressed disappear.
				for(int order = MainCanvas.scratchInts[(26)]; order < 4; ++order)
				{
					MainCanvas.scratchInts[(24)] = MainCanvas.scratchInts[(68 + order)];
					MainCanvas.spritesScreen[(1)].setPalette(MainCanvas.scratchInts[(24)]);
					// Even positions in the size order slide in from the left and odd ones from
					// the right. At slot 30 = 1 the offset is 0.
					int slideX = (order & 1) == 0 ? 1 - MainCanvas.scratchInts[(30)] : MainCanvas.scratchInts[(30)] - 1;
					for(int n = 0; n < MainCanvas.scratchInts[(40 + MainCanvas.scratchInts[(24)])]; ++n)
					{
						MainCanvas.scratchInts[(21)] = MainCanvas.scratchInts[(72 + 15 * MainCanvas.scratchInts[(24)] + n)];
						switch(MainCanvas.scratchInts[(24)])
						{
							case 0:
								MainCanvas.scratchInts[(22)] = 8 * (MainCanvas.scratchInts[(21)] % 3) + MainCanvas.scratchInts[(21)] / 3;
								break;
							case 1:
								MainCanvas.scratchInts[(22)] = 8 * (MainCanvas.scratchInts[(21)] / 3) + MainCanvas.scratchInts[(21)] % 3 + 5;
								break;
							case 2:
								MainCanvas.scratchInts[(22)] = 8 * (MainCanvas.scratchInts[(21)] % 3) + MainCanvas.scratchInts[(21)] / 3 + 40;
								break;
							case 3:
								MainCanvas.scratchInts[(22)] = 8 * (MainCanvas.scratchInts[(21)] / 3) + MainCanvas.scratchInts[(21)] % 3;
						}
						// Screen x is the grid's left edge plus the column times the 14 px pitch,
						// and y is found the same way from the row.
						MainCanvas.scratchInts[(9)] = MainCanvas.scratchInts[(11)] + MainCanvas.scratchInts[(22)] % 8 * MainCanvas.scratchInts[(13)];
						MainCanvas.scratchInts[(9)] += slideX;
						MainCanvas.scratchInts[(10)] = MainCanvas.scratchInts[(12)] + MainCanvas.scratchInts[(22)] / 8 * MainCanvas.scratchInts[(14)];
						// Frames follow the grid index modulo the frame count. Below level 10,
						// every cell uses the level as its frame instead.
						MainCanvas.scratchInts[(25)] = MainCanvas.scratchInts[(22)] % MainCanvas.spritesScreen[(1)].frames.length;
						if(MainCanvas.scratchInts[(200)] < 10) MainCanvas.scratchInts[(25)] = MainCanvas.scratchInts[(200)];
						MainCanvas.spritesScreen[(1)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(25)], MainCanvas.scratchInts[(9)], MainCanvas.scratchInts[(10)], 0, 0, 0);
					}
				}
			}
			int palette = 0;
			for(int button = 0; button < 4; ++button)
			{
				// A lit button loses the last frame's length from its timer on each draw and shows
				// palette button + 4 until the timer runs out.
				if(MainCanvas.scratchInts[(3 + button)] > 0)
				{
					MainCanvas.scratchInts[(3 + button)] -= MainCanvas.scratchLongs[(2)];
					palette = button + 4;
				}
				else palette = button;
				MainCanvas.spritesScreen[(0)].setPalette(palette);
				// All four buttons are painted at the centre point, each with frame number equal
				// to its button index.
				MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, button, MainCanvas.scratchInts[(7)], MainCanvas.scratchInts[(8)], 0, 0, 0);
			}
			MainCanvas.spritesCommon[(1)].setPalette(1);
		}
		if(MainCanvas.modeType != 0 || MainCanvas.frameSubState > 0) MainCanvas.drawLevelIndicator();
		if(MainCanvas.frameSubState == 5)
			MainCanvas.drawStreakInfo(true);
		else if(MainCanvas.frameSubState == 6) MainCanvas.drawStreakInfo(false);
	}

	/**
	 * A small pattern is shown with a mirror line, and the player picks which of three boards is its
	 * reflection.
	 */
	public static final void mirrorPuzzle(int phase)
	{
		if(phase == 0)
		{
			// Four 25-int grids sit at slots 2 (the pattern), 27 (its reflection, the answer), 52
			// and 77 (the decoys). Slot 102 is the side length used when drawing, and slots 103 to
			// 118 are screen positions.
			MainCanvas.scratchInts = new int[123];
			MainCanvas.initRound();
			MainCanvas.setFirstSubState(2, 0);
			MainCanvas.scratchInts[(119)] = 0;
			MainCanvas.scratchInts[(120)] = 3999;
			MainCanvas.scratchInts[(121)] = -1;
		}
		if(phase == 1)
		{
			MainCanvas.frameSubState = MainCanvas.subState;
			if(MainCanvas.frameSubState != 1)
			{
				if(MainCanvas.updateTimer())
				{
					MainCanvas.subState = 1;
					MainCanvas.frameSubState = 1;
					MainCanvas.scratchInts[(120)] = 0;
					MainCanvas.setSoftKeys(-5, -5);
					MainCanvas.saveLevel();
				}
				MainCanvas.updateRound();
			}
			switch(MainCanvas.frameSubState)
			{
				case 0:
				{
					if(MainCanvas.anyKeyPressed()) MainCanvas.subState = 2;
				}
				break;
				case 1:
				{
					MainCanvas.scratchInts[(120)] += MainCanvas.frameDelta;
					if(MainCanvas.scratchInts[(120)] >= 1500 || (MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) MainCanvas.hasEvent();
				}
				break;
				case 2:
				{
					if(MainCanvas.updateCountdown()) MainCanvas.subState = 3;
				}
				break;
				case 5:
				case 6:
				{
					if(MainCanvas.waitForKey()) MainCanvas.subState = 3;
				}
				break;
				case 3:
				{
					// Slot 0 keeps the level for generatePuzzle and makeVariant.
					MainCanvas.scratchInts[(0)] = MainCanvas.level;
					// Slot 1 holds the reflection, 0 to 3. It also chooses where the pattern and the
					// result preview are placed.
					MainCanvas.scratchInts[(1)] = ((MainCanvas.random.nextInt() & 0x7FFFFFFF) & 0xFFFF) % 4;
					// generatePuzzle fills the pattern grid starting at slot 2 for this level.
					MainCanvas.generatePuzzle(MainCanvas.scratchInts, 2, MainCanvas.scratchInts[(0)]);
					// The pattern's corner (103, 104) and the result preview's corner (117, 118)
					// depend on the reflection kind.
					switch(MainCanvas.scratchInts[(1)])
					{
						case 0:
							MainCanvas.scratchInts[(103)] = 54;
							MainCanvas.scratchInts[(104)] = 22;
							MainCanvas.scratchInts[(117)] = 54;
							MainCanvas.scratchInts[(118)] = 53;
							break;
						case 1:
							MainCanvas.scratchInts[(103)] = 39;
							MainCanvas.scratchInts[(104)] = 37;
							MainCanvas.scratchInts[(117)] = 70;
							MainCanvas.scratchInts[(118)] = 37;
							break;
						case 2:
							MainCanvas.scratchInts[(103)] = 39;
							MainCanvas.scratchInts[(104)] = 47;
							MainCanvas.scratchInts[(117)] = 67;
							MainCanvas.scratchInts[(118)] = 23;
							break;
						case 3:
							MainCanvas.scratchInts[(103)] = 39;
							MainCanvas.scratchInts[(104)] = 27;
							MainCanvas.scratchInts[(117)] = 67;
							MainCanvas.scratchInts[(118)] = 51;
					}
					// transformGrid writes the pattern, reflected by the kind in slot 1, into the
					// grid at slot 27.
					MainCanvas.transformGrid(MainCanvas.scratchInts, 2, 27, MainCanvas.scratchInts[(102)], MainCanvas.scratchInts[(1)]);
					// The answer board goes to x 8, 50 or 90. Slot 122 is its index, 0 to 2, for
					// checkSelection.
					switch(((MainCanvas.random.nextInt() & 0x7FFFFFFF) & 0xFFFF) % 3)
					{
						case 0:
							MainCanvas.scratchInts[(107)] = 8;
							MainCanvas.scratchInts[(122)] = 0;
							break;
						case 1:
							MainCanvas.scratchInts[(107)] = 50;
							MainCanvas.scratchInts[(122)] = 1;
							break;
						case 2:
							MainCanvas.scratchInts[(107)] = 90;
							MainCanvas.scratchInts[(122)] = 2;
					}
					MainCanvas.scratchInts[(108)] = 95;
					// Both decoys come from makeVariant over the answer grid at 27, one written
					// into 52 and one into 77.
					MainCanvas.makeVariant(MainCanvas.scratchInts, 27, 52, -1, MainCanvas.scratchInts[(102)], MainCanvas.scratchInts[(0)]);
					// The decoys take the two positions from 8, 50 and 90 that the answer does not
					// use. With the answer at 50, slot 109 keeps 8 and slot 111 moves to 90. With
					// it at 8, slot 109 becomes 50 and slot 111 becomes 90.
					MainCanvas.scratchInts[(109)] = 8;
					if(MainCanvas.scratchInts[(109)] == MainCanvas.scratchInts[(107)]) MainCanvas.scratchInts[(109)] = 50;
					MainCanvas.scratchInts[(110)] = 95;
					MainCanvas.makeVariant(MainCanvas.scratchInts, 27, 77, 52, MainCanvas.scratchInts[(102)], MainCanvas.scratchInts[(0)]);
					MainCanvas.scratchInts[(111)] = 50;
					if(MainCanvas.scratchInts[(111)] == MainCanvas.scratchInts[(107)] || MainCanvas.scratchInts[(111)] == MainCanvas.scratchInts[(109)]) MainCanvas.scratchInts[(111)] = 90;
					MainCanvas.scratchInts[(112)] = 95;
					MainCanvas.scratchInts[(115)] = 50;
					// The marker starts on the middle board, x 50.
					MainCanvas.selection = 1;
					MainCanvas.answerTime = 0;
					MainCanvas.subState = 4;
				}
				break;
				case 4:
				{
					if((MainCanvas.keysDown | MainCanvas.keysRepeated) != 0)
					{
						// MainCanvas.selection 0 to 2 maps to the same x positions as the boards, so the
						// marker sits under the chosen one.
						MainCanvas.updateSelection(0, 3);
						switch(MainCanvas.selection)
						{
							case 0:
								MainCanvas.scratchInts[(115)] = 8;
								break;
							case 1:
								MainCanvas.scratchInts[(115)] = 50;
								break;
							case 2:
								MainCanvas.scratchInts[(115)] = 90;
						}
						if((MainCanvas.keysDown & 0x40020) != 0)
						{
							// checkSelection compares the pick with slot 122, the answer's index.
							if(MainCanvas.checkSelection(MainCanvas.scratchInts[(122)]))
								MainCanvas.subState = 5;
							else MainCanvas.subState = 6;
						}
						if(MainCanvas.cheatMode) MainCanvas.handleCheatKeys(5);
					}
				}
			}
		}
		if(phase != 2) return;
		MainCanvas.drawTitleBar(MainCanvas.graphics, MainCanvas.textTable[(7)]);
		MainCanvas.drawTimer();
		if(MainCanvas.frameSubState == 2 || MainCanvas.frameSubState == 1 || MainCanvas.frameSubState == 0)
		{
			if(MainCanvas.frameSubState == 1)
				MainCanvas.drawMessageBox();
			else if(MainCanvas.frameSubState == 0)
				MainCanvas.updateHelp(false);
			else MainCanvas.drawCountdown(MainCanvas.timerLeft);
		}
		else
		{
			// Each cell is 5 px, and slot 113 centres a grid in a 20 px box: side 2 offsets by 5,
			// side 3 by 2 and side 4 by 0.
			switch(MainCanvas.scratchInts[(102)])
			{
				case 2:
					MainCanvas.scratchInts[(113)] = 5;
					break;
				case 3:
					MainCanvas.scratchInts[(113)] = 2;
					break;
				case 4:
					MainCanvas.scratchInts[(113)] = 0;
			}
			// The pattern loop uses MainCanvas.loopIndex as its counter. For each cell value,
			// getColor picks the palette and getShape the frame.
			for(MainCanvas.loopIndex = 0; MainCanvas.loopIndex < MainCanvas.scratchInts[(102)] * MainCanvas.scratchInts[(102)]; ++MainCanvas.loopIndex)
			{
				MainCanvas.spritesScreen[(0)].setPalette(MainCanvas.getColor(MainCanvas.scratchInts[(2 + MainCanvas.loopIndex)]));
				MainCanvas.scratchInts[(105)] = MainCanvas.loopIndex % MainCanvas.scratchInts[(102)] * 5 + MainCanvas.scratchInts[(103)] + MainCanvas.scratchInts[(113)];
				MainCanvas.scratchInts[(106)] = MainCanvas.loopIndex / MainCanvas.scratchInts[(102)] * 5 + MainCanvas.scratchInts[(104)] + MainCanvas.scratchInts[(113)];
				MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.getShape(MainCanvas.scratchInts[(2 + MainCanvas.loopIndex)]), MainCanvas.scratchInts[(105)], MainCanvas.scratchInts[(106)], 0, 0, 0);
			}
			MainCanvas.scratchInts[(105)] = 64;
			MainCanvas.scratchInts[(106)] = 47;
			// Frames 6 to 9 show the mirror line for reflection kinds 0 to 3, at 64, 47.
			MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(1)] + 6, MainCanvas.scratchInts[(105)], MainCanvas.scratchInts[(106)], 0, 0, 0);
			if(MainCanvas.frameSubState == 4)
			{
				// While choosing, frame 12 is painted at a point set by the kind. After the
				// answer, the reflected grid is drawn at the preview corner instead.
				switch(MainCanvas.scratchInts[(1)])
				{
					case 0:
						MainCanvas.scratchInts[(105)] = 59;
						MainCanvas.scratchInts[(106)] = 60;
						break;
					case 1:
						MainCanvas.scratchInts[(105)] = 89;
						MainCanvas.scratchInts[(106)] = 37;
						break;
					case 2:
						MainCanvas.scratchInts[(105)] = 84;
						MainCanvas.scratchInts[(106)] = 22;
						break;
					case 3:
						MainCanvas.scratchInts[(105)] = 84;
						MainCanvas.scratchInts[(106)] = 62;
				}
				MainCanvas.spritesScreen[(0)].setPalette(3);
				MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, 12, MainCanvas.scratchInts[(105)], MainCanvas.scratchInts[(106)], 0, 0, 0);
			}
			else if(MainCanvas.frameSubState == 5 || MainCanvas.frameSubState == 6)
				MainCanvas.drawGrid(MainCanvas.scratchInts, 27, MainCanvas.scratchInts[(117)] + MainCanvas.scratchInts[(113)], MainCanvas.scratchInts[(118)] + MainCanvas.scratchInts[(113)]);
			MainCanvas.graphics.setColor(13625054);
			MainCanvas.graphics.fillRect(0, 94, 128, 27);
			// The answer grid at slot 27 is always drawn at x slot 107, and the decoys use slots
			// 109 and 111.
			MainCanvas.drawGrid(MainCanvas.scratchInts, 27, MainCanvas.scratchInts[(107)] + MainCanvas.scratchInts[(113)], MainCanvas.scratchInts[(108)] + MainCanvas.scratchInts[(113)]);
			MainCanvas.drawGrid(MainCanvas.scratchInts, 52, MainCanvas.scratchInts[(109)] + MainCanvas.scratchInts[(113)], MainCanvas.scratchInts[(110)] + MainCanvas.scratchInts[(113)]);
			MainCanvas.drawGrid(MainCanvas.scratchInts, 77, MainCanvas.scratchInts[(111)] + MainCanvas.scratchInts[(113)], MainCanvas.scratchInts[(112)] + MainCanvas.scratchInts[(113)]);
			MainCanvas.spritesCommon[(1)].setPalette(1);
			MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, MainCanvas.textTable[(82)], 64, 80, 1);
			MainCanvas.scratchInts[(105)] = MainCanvas.scratchInts[(115)] + 10;
			MainCanvas.scratchInts[(106)] = 95;
			// The marker's arrows sit 10 px right of the board's x, above and below the bar.
			MainCanvas.drawBouncing(MainCanvas.spritesCommon[(5)], 1, MainCanvas.scratchInts[(105)], 91, 0, -1, 8);
			MainCanvas.drawBouncing(MainCanvas.spritesCommon[(5)], 0, MainCanvas.scratchInts[(105)], 123, 0, 1, 8);
		}
		if(MainCanvas.modeType != 0 || MainCanvas.frameSubState > 0) MainCanvas.drawLevelIndicator();
		if(MainCanvas.frameSubState == 5)
			MainCanvas.drawStreakInfo(true);
		else if(MainCanvas.frameSubState == 6) MainCanvas.drawStreakInfo(false);
	}

	/**
	 * Two rows each show an item change across an arrow from left to right. The player picks which
	 * of three candidates completes the third row. The left-side properties are held in slots n and the
	 * right-side ones in slots n+3.
	 */
	public static final void changesPuzzle(int phase)
	{
		if(phase == 0)
		{
			MainCanvas.scratchInts = new int[110];
			MainCanvas.initRound();
			MainCanvas.setFirstSubState(2, 0);
			MainCanvas.scratchInts[(104)] = 0;
			MainCanvas.scratchInts[(105)] = 3999;
		}
		if(phase == 1)
		{
			MainCanvas.frameSubState = MainCanvas.subState;
			if(MainCanvas.frameSubState != 1)
			{
				if(MainCanvas.updateTimer())
				{
					MainCanvas.subState = 1;
					MainCanvas.frameSubState = 1;
					MainCanvas.scratchInts[(105)] = 0;
					MainCanvas.setSoftKeys(-5, -5);
					MainCanvas.saveLevel();
				}
				MainCanvas.updateRound();
			}
			switch(MainCanvas.frameSubState)
			{
				case 0:
				{
					if(MainCanvas.anyKeyPressed()) MainCanvas.subState = 2;
				}
				break;
				case 1:
				{
					MainCanvas.scratchInts[(105)] += MainCanvas.frameDelta;
					if(MainCanvas.scratchInts[(105)] >= 1500 || (MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) MainCanvas.hasEvent();
				}
				break;
				case 2:
				{
					if(MainCanvas.updateCountdown()) MainCanvas.subState = 3;
				}
				break;
				case 5:
				case 6:
				{
					if(MainCanvas.waitForKey()) MainCanvas.subState = 3;
				}
				break;
				case 3:
				{
					// level * 20 / 100 selects a flags byte, so level 50 uses entry 10.
					int row = MainCanvas.level * 20 / 100;
					MainCanvas.scratchInts[(90)] = 1;
					// Start values: right-side slots copy the left side, and the candidate slots
					// take row 2's left-side values. The code below overwrites the ones its flags
					// use.
					for(int n = 0; n < 3; ++n)
					{
						MainCanvas.scratchInts[(21 + n + 3)] = MainCanvas.scratchInts[(21 + n)];
						MainCanvas.scratchInts[(27 + n + 3)] = MainCanvas.scratchInts[(27 + n)];
						MainCanvas.scratchInts[(45 + n + 3)] = 0;
						MainCanvas.scratchInts[(33 + n + 3)] = MainCanvas.scratchInts[(33 + n)];
						MainCanvas.scratchInts[(54 + n)] = MainCanvas.scratchInts[(29)];
						MainCanvas.scratchInts[(51 + n)] = MainCanvas.scratchInts[(23)];
						MainCanvas.scratchInts[(72 + n)] = MainCanvas.scratchInts[(35)];
						MainCanvas.scratchInts[(66 + n)] = 0;
					}
					// each bit enables one property that changes between the columns
					byte flags = MainCanvas.changesFlags[(row)];
					// Bit 6 enables item A's palette change (slot 3), bit 5 its rotation (slot 5)
					// and bit 4 its frame shift (slot 4). Bit 2 enables item B's palette change
					// (slot 6), bit 1 its shape swap (slot 8) and bit 0 its mark change (slot 7).
					// Bits 3 and 7 are not read. Item A uses slots 33 to 50 and is drawn at x 27
					// and 103; item B uses slots 9 to 32 and is drawn at x 20 and 96.
					MainCanvas.scratchInts[(3)] = flags >> 6 & 1;
					MainCanvas.scratchInts[(5)] = flags >> 5 & 1;
					MainCanvas.scratchInts[(4)] = flags >> 4 & 1;
					MainCanvas.scratchInts[(6)] = flags >> 2 & 1;
					MainCanvas.scratchInts[(8)] = flags >> 1 & 1;
					MainCanvas.scratchInts[(7)] = flags >> 0 & 1;
					// Slot 2 is set when any item A rule is on, and slot 1 when any item B rule is
					// on. Each item is drawn only when its slot is 1.
					MainCanvas.scratchInts[(2)] = MainCanvas.scratchInts[(3)] | MainCanvas.scratchInts[(5)] | MainCanvas.scratchInts[(4)];
					MainCanvas.scratchInts[(1)] = MainCanvas.scratchInts[(6)] | MainCanvas.scratchInts[(8)] | MainCanvas.scratchInts[(7)];
					if(MainCanvas.scratchInts[(2)] == 1)
					{
						int base = 0;
						int spread = 10;
						int shift = 0;
						if(MainCanvas.scratchInts[(4)] == 1)
						{
							// With the frame shift, shift is 1 to 5 and left frames come from a
							// spread of 10 - shift. Half the time base = shift and the shift turns
							// negative, which keeps both sides within 0 to 9. Shift 3 gives left 0
							// to 6 and right 3 to 9, or left 3 to 9 and right 0 to 6.
							shift = (MainCanvas.random.nextInt() & 0xFFFF) % 5 + 1;
							spread = 10 - shift;
							if((MainCanvas.random.nextInt() & 0xFFFF) % 2 == 0)
							{
								base = shift;
								shift = -shift;
							}
						}
						for(int n = 0; n < 3; ++n)
						{
							MainCanvas.scratchInts[(33 + n)] = (MainCanvas.random.nextInt() & 0xFFFF) % spread + base;
							MainCanvas.scratchInts[(33 + n + 3)] = MainCanvas.scratchInts[(33 + n)] + shift;
							// A left frame equal to an earlier row's frame is drawn again, so the
							// three rows start from different frames.
							for(int m = 0; m < n; ++m)
								if(MainCanvas.scratchInts[(33 + m)] == MainCanvas.scratchInts[(33 + n)])
								{
									--n;
									break;
								}
						}
						// The correct candidate's frame is row 2's right frame.
						MainCanvas.scratchInts[(72)] = MainCanvas.scratchInts[(38)];
						if(MainCanvas.scratchInts[(5)] == 1)
						{
							// One rotation, 1 to 3, is applied to every right-side item A and to
							// the correct candidate.
							int rotation = (MainCanvas.random.nextInt() & 0xFFFF) % 3 + 1;
							for(int n = 3; n < 6; ++n)
								MainCanvas.scratchInts[(45 + n)] = rotation;
							MainCanvas.scratchInts[(66)] = rotation;
						}
					}
					if(MainCanvas.scratchInts[(1)] == 1)
					{
						int n;
						int value;
						for(n = 0; n < 3; ++n)
						{
							// Item B's base frames are 10 to 12. Row 2 is redrawn while it equals
							// row 0 or row 1, so its base differs from both, while rows 0 and 1
							// may match each other.
							MainCanvas.scratchInts[(9 + n)] = (MainCanvas.random.nextInt() & 0xFFFF) % 3 + 10;
							MainCanvas.scratchInts[(9 + n + 3)] = MainCanvas.scratchInts[(9 + n)];
							if(n == 2 && (MainCanvas.scratchInts[(11)] == MainCanvas.scratchInts[(9)] || MainCanvas.scratchInts[(11)] == MainCanvas.scratchInts[(10)])) --n;
						}
						// With item A absent and no palette change on item B, all three bases must
						// differ.
						if(MainCanvas.scratchInts[(2)] == 0 && MainCanvas.scratchInts[(6)] == 0)
							for(n = 0; n < 3; ++n)
							{
								MainCanvas.scratchInts[(9 + n)] = MainCanvas.scratchInts[(9 + n + 3)] = (MainCanvas.random.nextInt() & 0xFFFF) % 3 + 10;
								for(int m = 0; m < n; ++m)
									if(MainCanvas.scratchInts[(9 + m)] == MainCanvas.scratchInts[(9 + n)])
									{
										--n;
										break;
									}
							}
						// Every candidate starts with row 2's base frame.
						for(n = 0; n < 3; ++n)
							MainCanvas.scratchInts[(60 + n)] = MainCanvas.scratchInts[(11)];
						if(MainCanvas.scratchInts[(7)] == 1)
						{
							// Two different mark kinds map to the value ranges 0 to 3, 4 to 9, 10
							// to 13 or 14, so the two marks always differ.
							int firstKind = (MainCanvas.random.nextInt() & 0xFFFF) % 4;
							int secondKind;
							while((secondKind = (MainCanvas.random.nextInt() & 0xFFFF) % 4) == firstKind);
							for(n = 0; n < 2; ++n)
							{
								value = n == 0 ? firstKind : secondKind;
								switch(value)
								{
									case 0:
										value = (MainCanvas.random.nextInt() & 0xFFFF) % 4;
										break;
									case 1:
										value = (MainCanvas.random.nextInt() & 0xFFFF) % 6 + 4;
										break;
									case 2:
										value = (MainCanvas.random.nextInt() & 0xFFFF) % 4 + 10;
										break;
									case 3:
										value = 14;
								}
								if(n == 0) firstKind = value;
								else secondKind = value;
							}
							// The correct candidate's mark is the right-side mark, or the left one
							// when the shape swap keeps the marks unchanged.
							if(MainCanvas.scratchInts[(8)] == 0)
								MainCanvas.scratchInts[(54)] = secondKind;
							else MainCanvas.scratchInts[(54)] = firstKind;
							for(n = 0; n < 3; ++n)
							{
								// Mark frames are offset by 13 for bases 10 and 11 and by 28 for
								// base 12. The same rule is used again for shapes and candidates.
								MainCanvas.scratchInts[(27 + n)] = firstKind + (MainCanvas.scratchInts[(9 + n)] - 10 < 2 ? 13 : 28);
								if(MainCanvas.scratchInts[(8)] != 1)
									MainCanvas.scratchInts[(27 + n + 3)] = secondKind + (MainCanvas.scratchInts[(9 + n)] - 10 < 2 ? 13 : 28);
								else
									MainCanvas.scratchInts[(27 + n + 3)] = MainCanvas.scratchInts[(27 + n)];
							}
						}
						if(MainCanvas.scratchInts[(8)] == 1)
						{
							// The four shape groups are 0 to 3, 4 and 5, 6 to 9, and 10 to 13,
							// each starting at 3 * group + group % 2. before and after are two
							// different members of one group.
							int group = (MainCanvas.random.nextInt() & 0xFFFF) % 4;
							int groupStart = 3 * group + group % 2;
							int groupSize = group == 1 ? 2 : 4;
							int after;
							int before = after = (MainCanvas.random.nextInt() & 0xFFFF) % groupSize + groupStart;
							while(before == after)
								after = (MainCanvas.random.nextInt() & 0xFFFF) % groupSize + groupStart;
							for(n = 0; n < 3; ++n)
							{
								MainCanvas.scratchInts[(21 + n)] = before;
								MainCanvas.scratchInts[(21 + n + 3)] = after;
							}
							// The correct candidate's shape is the changed one, after.
							MainCanvas.scratchInts[(51)] = after;
							for(n = 0; n < 3; ++n)
							{
								MainCanvas.scratchInts[(21 + n)] = MainCanvas.scratchInts[(21 + n)] + (MainCanvas.scratchInts[(9 + n)] - 10 < 2 ? 13 : 28);
								MainCanvas.scratchInts[(21 + n + 3)] = MainCanvas.scratchInts[(21 + n + 3)] + (MainCanvas.scratchInts[(9 + n)] - 10 < 2 ? 13 : 28);
							}
						}
					}
					// Slots 75 to 82 hold four palette pairs, each value 0 to 4. Pair 1's first
					// value differs from pair 0's, and pair 3's from pair 2's, so the rows'
					// starting palettes differ.
					for(int n = 0; n < 4; ++n)
					{
						MainCanvas.scratchInts[(75 + 2 * n + 0)] = (MainCanvas.random.nextInt() & 0xFFFF) % 5;
						MainCanvas.scratchInts[(75 + 2 * n + 1)] = (MainCanvas.random.nextInt() & 0xFFFF) % 5;
						if(n == 1 && MainCanvas.scratchInts[(77)] == MainCanvas.scratchInts[(75)] || n == 3 && MainCanvas.scratchInts[(81)] == MainCanvas.scratchInts[(79)]) --n;
					}
					if(MainCanvas.scratchInts[(2)] == 1)
					{
						// With the palette change, rows 0 and 1 use pairs 0 and 1 (left, right),
						// and row 2 repeats one of them at random. Without it, every item A uses
						// slot 75's palette.
						if(MainCanvas.scratchInts[(3)] == 1)
						{
							MainCanvas.scratchInts[(39)] = MainCanvas.scratchInts[(75)];
							MainCanvas.scratchInts[(42)] = MainCanvas.scratchInts[(76)];
							MainCanvas.scratchInts[(40)] = MainCanvas.scratchInts[(77)];
							MainCanvas.scratchInts[(43)] = MainCanvas.scratchInts[(78)];
							int pair = (MainCanvas.random.nextInt() & 0xFFFF) % 2;
							MainCanvas.scratchInts[(41)] = MainCanvas.scratchInts[(75 + 2 * pair + 0)];
							MainCanvas.scratchInts[(44)] = MainCanvas.scratchInts[(75 + 2 * pair + 1)];
						}
						else
						{
							MainCanvas.scratchInts[(39)] = MainCanvas.scratchInts[(75)];
							MainCanvas.scratchInts[(42)] = MainCanvas.scratchInts[(75)];
							MainCanvas.scratchInts[(40)] = MainCanvas.scratchInts[(75)];
							MainCanvas.scratchInts[(43)] = MainCanvas.scratchInts[(75)];
							MainCanvas.scratchInts[(41)] = MainCanvas.scratchInts[(75)];
							MainCanvas.scratchInts[(44)] = MainCanvas.scratchInts[(75)];
						}
						// The correct candidate takes row 2's right-side palette.
						MainCanvas.scratchInts[(69)] = MainCanvas.scratchInts[(44)];
					}
					if(MainCanvas.scratchInts[(1)] == 1)
					{
						// Item B does the same with pairs 2 and 3.
						if(MainCanvas.scratchInts[(6)] == 1)
						{
							MainCanvas.scratchInts[(15)] = MainCanvas.scratchInts[(79)];
							MainCanvas.scratchInts[(18)] = MainCanvas.scratchInts[(80)];
							MainCanvas.scratchInts[(16)] = MainCanvas.scratchInts[(81)];
							MainCanvas.scratchInts[(19)] = MainCanvas.scratchInts[(82)];
							int pair = (MainCanvas.random.nextInt() & 0xFFFF) % 2 + 2;
							MainCanvas.scratchInts[(17)] = MainCanvas.scratchInts[(75 + 2 * pair + 0)];
							MainCanvas.scratchInts[(20)] = MainCanvas.scratchInts[(75 + 2 * pair + 1)];
						}
						else
						{
							MainCanvas.scratchInts[(15)] = MainCanvas.scratchInts[(79)];
							MainCanvas.scratchInts[(18)] = MainCanvas.scratchInts[(79)];
							MainCanvas.scratchInts[(16)] = MainCanvas.scratchInts[(79)];
							MainCanvas.scratchInts[(19)] = MainCanvas.scratchInts[(79)];
							MainCanvas.scratchInts[(17)] = MainCanvas.scratchInts[(79)];
							MainCanvas.scratchInts[(20)] = MainCanvas.scratchInts[(79)];
						}
						MainCanvas.scratchInts[(63)] = MainCanvas.scratchInts[(20)];
					}
					// Both wrong candidates start as copies of the correct one.
					for(int n = 1; n < 3; ++n)
					{
						MainCanvas.scratchInts[(51 + n)] = MainCanvas.scratchInts[(51)];
						MainCanvas.scratchInts[(66 + n)] = MainCanvas.scratchInts[(66)];
						MainCanvas.scratchInts[(54 + n)] = MainCanvas.scratchInts[(54)];
						MainCanvas.scratchInts[(72 + n)] = MainCanvas.scratchInts[(72)];
						MainCanvas.scratchInts[(63 + n)] = MainCanvas.scratchInts[(63)];
						MainCanvas.scratchInts[(69 + n)] = MainCanvas.scratchInts[(69)];
					}
					// make the two wrong answers differ from the right one in one property
					int rotationUsed = 0;
					// rotationUsed and shapeUsed allow at most one rotation decoy and one shape
					// decoy.
					int shapeUsed = 0;
					for(int n = 1; n < 3; ++n)
					{
						int savedMark = MainCanvas.scratchInts[(54 + n)];
						int change = (MainCanvas.random.nextInt() & 0xFFFF) % 6;
						// A second rotation or shape change falls back to a palette change of item
						// A or item B.
						if(change == 2 && rotationUsed != 0) change = 0;
						else if(change == 4 && shapeUsed != 0) change = 3;
						// Each change applies only when its rule is on. Otherwise the candidate
						// stays equal to an earlier one, and the duplicate check below sends it
						// round again.
						switch(change)
						{
							case 0:
								if(MainCanvas.scratchInts[(3)] != 0 || rotationUsed != 0) MainCanvas.scratchInts[(69 + n)] = (MainCanvas.random.nextInt() & 0xFFFF) % 4;
								break;
							case 1:
								if(MainCanvas.scratchInts[(4)] != 0) MainCanvas.scratchInts[(72 + n)] = (MainCanvas.random.nextInt() & 0xFFFF) % 10;
								break;
							case 2:
								if(MainCanvas.scratchInts[(5)] != 0 && rotationUsed == 0)
								{
									// The decoy rotation differs from the correct one in parity:
									// with a correct rotation of 1 it is 0 or 2.
									rotationUsed = 1;
									int rotation;
									while(((rotation = (MainCanvas.random.nextInt() & 0xFFFF) % 4) + MainCanvas.scratchInts[(66)]) % 2 == 0);
									MainCanvas.scratchInts[(66 + n)] = rotation;
								}
								break;
							case 3:
								if(MainCanvas.scratchInts[(6)] != 0 || shapeUsed != 0) MainCanvas.scratchInts[(63 + n)] = (MainCanvas.random.nextInt() & 0xFFFF) % 4;
								break;
							case 4:
								if(MainCanvas.scratchInts[(8)] != 0 && shapeUsed == 0)
								{
									shapeUsed = 1;
									int step = (MainCanvas.random.nextInt() & 0xFFFF) % 2;
									// The shape steps by 1 or 3 to another member of its group (the
									// groups of the overlay rule above), staying inside the group.
									switch(MainCanvas.scratchInts[(51)])
									{
										case 0:
										case 6:
										case 10:
											// For shape 0, step 0 gives 1 and step 1 gives 3.
											// Shape 2 below gives 1 or 3, and shape 13 gives 12 or
											// 10.
											MainCanvas.scratchInts[(51 + n)] = MainCanvas.scratchInts[(51)] + step * 2 + 1;
											break;
										case 2:
										case 1:
										case 7:
										case 8:
										case 11:
										case 12:
											MainCanvas.scratchInts[(51 + n)] = MainCanvas.scratchInts[(51)] + step * 2 - 1;
											break;
										case 3:
										case 9:
										case 13:
											MainCanvas.scratchInts[(51 + n)] = MainCanvas.scratchInts[(51)] - step * 2 - 1;
											break;
										case 4:
											MainCanvas.scratchInts[(51 + n)] = MainCanvas.scratchInts[(51)] + 1;
											break;
										case 5:
											MainCanvas.scratchInts[(51 + n)] = MainCanvas.scratchInts[(51)] - 1;
									}
								}
								break;
							case 5:
								// The mark moves to another kind range. A mark below 4 gains 4 or
								// 10, one from 4 to 9 becomes 10 or 0, and one of 10 or more loses
								// 4 or 10; mark 2 becomes 6 or 12.
								if(MainCanvas.scratchInts[(7)] != 0 && MainCanvas.scratchInts[(8)] != 1)
								{
									if((MainCanvas.random.nextInt() & 0xFFFF) % 2 == 1)
									{
										if(MainCanvas.scratchInts[(54)] < 4)
											MainCanvas.scratchInts[(54 + n)] += 4;
										else if(MainCanvas.scratchInts[(54)] <= 9)
											MainCanvas.scratchInts[(54 + n)] = 10;
										else
											MainCanvas.scratchInts[(54 + n)] -= 4;
									}
									else if(MainCanvas.scratchInts[(54)] < 4)
										MainCanvas.scratchInts[(54 + n)] += 10;
									else if(MainCanvas.scratchInts[(54)] <= 9)
										MainCanvas.scratchInts[(54 + n)] = 0;
									else
										MainCanvas.scratchInts[(54 + n)] -= 10;
								}
						}
						// A candidate equal in all seven properties to an earlier one gets its
						// mark restored and is redone. Other changed properties stay, and the next
						// change adds to them.
						for(int m = 0; m < n; ++m)
							if(MainCanvas.scratchInts[(69 + m)] == MainCanvas.scratchInts[(69 + n)] && MainCanvas.scratchInts[(72 + m)] == MainCanvas.scratchInts[(72 + n)] && MainCanvas.scratchInts[(66 + m)] == MainCanvas.scratchInts[(66 + n)] && MainCanvas.scratchInts[(63 + m)] == MainCanvas.scratchInts[(63 + n)] && MainCanvas.scratchInts[(60 + m)] == MainCanvas.scratchInts[(60 + n)] && MainCanvas.scratchInts[(51 + m)] == MainCanvas.scratchInts[(51 + n)] && MainCanvas.scratchInts[(54 + m)] == MainCanvas.scratchInts[(54 + n)])
							{
								MainCanvas.scratchInts[(54 + n)] = savedMark;
								--n;
								break;
							}
					}
					// Candidate shape and mark frames take the same offset of 13 or 28, chosen by
					// their base frame.
					for(int n = 0; n < 3; ++n)
						if(MainCanvas.scratchInts[(60 + n)] < 12)
						{
							MainCanvas.scratchInts[(51 + n)] = MainCanvas.scratchInts[(51 + n)] + 13;
							MainCanvas.scratchInts[(54 + n)] = MainCanvas.scratchInts[(54 + n)] + 13;
						}
						else
						{
							MainCanvas.scratchInts[(51 + n)] = MainCanvas.scratchInts[(51 + n)] + 28;
							MainCanvas.scratchInts[(54 + n)] = MainCanvas.scratchInts[(54 + n)] + 28;
						}
					// Slots 83 to 89 save the correct candidate so it can be swapped into the
					// chosen slot.
					MainCanvas.scratchInts[(83)] = MainCanvas.scratchInts[(69)];
					MainCanvas.scratchInts[(84)] = MainCanvas.scratchInts[(72)];
					MainCanvas.scratchInts[(85)] = MainCanvas.scratchInts[(66)];
					MainCanvas.scratchInts[(86)] = MainCanvas.scratchInts[(63)];
					MainCanvas.scratchInts[(87)] = MainCanvas.scratchInts[(60)];
					MainCanvas.scratchInts[(88)] = MainCanvas.scratchInts[(51)];
					MainCanvas.scratchInts[(89)] = MainCanvas.scratchInts[(54)];
					// move the right answer to a random slot
					int answer = (MainCanvas.random.nextInt() & 0xFFFF) % 3;
					// Slot 103 records which of the three options is correct.
					MainCanvas.scratchInts[(103)] = answer;
					if(answer != 0)
					{
						MainCanvas.scratchInts[(51)] = MainCanvas.scratchInts[(51 + answer)];
						MainCanvas.scratchInts[(66)] = MainCanvas.scratchInts[(66 + answer)];
						MainCanvas.scratchInts[(54)] = MainCanvas.scratchInts[(54 + answer)];
						MainCanvas.scratchInts[(72)] = MainCanvas.scratchInts[(72 + answer)];
						MainCanvas.scratchInts[(60)] = MainCanvas.scratchInts[(60 + answer)];
						MainCanvas.scratchInts[(63)] = MainCanvas.scratchInts[(63 + answer)];
						MainCanvas.scratchInts[(69)] = MainCanvas.scratchInts[(69 + answer)];
						MainCanvas.scratchInts[(51 + answer)] = MainCanvas.scratchInts[(88)];
						MainCanvas.scratchInts[(66 + answer)] = MainCanvas.scratchInts[(85)];
						MainCanvas.scratchInts[(54 + answer)] = MainCanvas.scratchInts[(89)];
						MainCanvas.scratchInts[(72 + answer)] = MainCanvas.scratchInts[(84)];
						MainCanvas.scratchInts[(60 + answer)] = MainCanvas.scratchInts[(87)];
						MainCanvas.scratchInts[(63 + answer)] = MainCanvas.scratchInts[(86)];
						MainCanvas.scratchInts[(69 + answer)] = MainCanvas.scratchInts[(83)];
					}
					MainCanvas.answerTime = 0;
					MainCanvas.subState = 4;
				}
				break;
				case 4:
				{
					int sound = -1;
					// Masks 0x8010 and 0x10040 move the selection in slot 90 back and forward over
					// the three options, with wrap. 0x40020 submits the answer.
					if((MainCanvas.keysDown & 0x8010) != 0)
					{
						sound = 11;
						if(--MainCanvas.scratchInts[(90)] < 0) MainCanvas.scratchInts[(90)] = 2;
					}
					else if((MainCanvas.keysDown & 0x10040) != 0)
					{
						sound = 11;
						if(++MainCanvas.scratchInts[(90)] > 2) MainCanvas.scratchInts[(90)] = 0;
					}
					else if((MainCanvas.keysDown & 0x40020) != 0)
					{
						sound = -1;
						if(MainCanvas.scratchInts[(103)] == MainCanvas.scratchInts[(90)])
						{
							MainCanvas.registerAnswer(true);
							MainCanvas.subState = 5;
						}
						else
						{
							MainCanvas.registerAnswer(false);
							MainCanvas.subState = 6;
						}
					}
					else if((MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) sound = 12;
					if(MainCanvas.cheatMode) MainCanvas.handleCheatKeys(5);
					if(MainCanvas.timeLimit - MainCanvas.elapsedMs / 1000 > 15 && sound == 12 && MainCanvas.softKeyPressed == 0) MainCanvas.playSound(sound);
				}
			}
		}
		if(phase != 2) return;
		MainCanvas.drawTitleBar(MainCanvas.graphics, MainCanvas.textTable[(1)]);
		MainCanvas.drawTimer();
		if(MainCanvas.frameSubState == 2 || MainCanvas.frameSubState == 1 || MainCanvas.frameSubState == 0)
		{
			if(MainCanvas.frameSubState == 1)
				MainCanvas.drawMessageBox();
			else if(MainCanvas.frameSubState == 0)
				MainCanvas.updateHelp(false);
			else MainCanvas.drawCountdown(MainCanvas.timerLeft);
		}
		else
		{
			MainCanvas.graphics.setColor(14020351);
			MainCanvas.graphics.fillRect(0, 100, 128, 22);
			// Rows are 25 px apart, from y 16 for item B and from y 24 for item A. Left items sit
			// at x 20 and 27, right ones at 96 and 103, and frame 43 is drawn between them at x
			// 57.
			for(int line = 0; line < 3; ++line)
			{
				int lineY = 16 + line * 25;
				if(MainCanvas.scratchInts[(1)] == 1)
				{
					MainCanvas.spritesScreen[(0)].setPalette(MainCanvas.scratchInts[(15 + line)]);
					MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(9 + line)], 20, lineY, 0, 0, 0);
					// When both item B rules are on, the shape overlay is drawn and the mark is
					// not.
					if(MainCanvas.scratchInts[(8)] == 1)
						MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(21 + line)], 20, lineY, 0, 0, 0);
					else if(MainCanvas.scratchInts[(7)] == 1) MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(27 + line)], 20, lineY, 0, 0, 0);
				}
				if(MainCanvas.scratchInts[(2)] == 1)
				{
					MainCanvas.spritesScreen[(0)].setPalette(MainCanvas.scratchInts[(39 + line)]);
					MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(33 + line)], 27, 24 + line * 25, 0, 0, 0);
				}
				MainCanvas.spritesScreen[(0)].setPalette(0);
				MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, 43, 57, 24 + line * 25, 0, 0, 0);
				// Row 2's right side shows "?" until the answer is known.
				if(line == 2 && MainCanvas.frameSubState != 5 && MainCanvas.frameSubState != 6)
				{
					if(line == 2)
					{
						MainCanvas.spritesCommon[(1)].setPalette(1);
						MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, "?", 102, 71, 0);
					}
				}
				else
				{
					if(line == 2 && (MainCanvas.frameSubState == 5 || MainCanvas.frameSubState == 6))
					{
						// After the answer, row 2's right-side slots receive the correct
						// candidate, so the row is drawn complete.
						MainCanvas.scratchInts[(26)] = MainCanvas.scratchInts[(51 + MainCanvas.scratchInts[(103)])];
						MainCanvas.scratchInts[(50)] = MainCanvas.scratchInts[(66 + MainCanvas.scratchInts[(103)])];
						MainCanvas.scratchInts[(32)] = MainCanvas.scratchInts[(54 + MainCanvas.scratchInts[(103)])];
						MainCanvas.scratchInts[(38)] = MainCanvas.scratchInts[(72 + MainCanvas.scratchInts[(103)])];
						MainCanvas.scratchInts[(14)] = MainCanvas.scratchInts[(60 + MainCanvas.scratchInts[(103)])];
						MainCanvas.scratchInts[(20)] = MainCanvas.scratchInts[(63 + MainCanvas.scratchInts[(103)])];
						MainCanvas.scratchInts[(44)] = MainCanvas.scratchInts[(69 + MainCanvas.scratchInts[(103)])];
					}
					if(MainCanvas.scratchInts[(1)] == 1)
					{
						MainCanvas.spritesScreen[(0)].setPalette(MainCanvas.scratchInts[(15 + line + 3)]);
						MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(9 + line + 3)], 96, lineY, 0, 0, 0);
						if(MainCanvas.scratchInts[(8)] == 1)
							MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(21 + line + 3)], 96, lineY, 0, 0, 0);
						else if(MainCanvas.scratchInts[(7)] == 1) MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(27 + line + 3)], 96, lineY, 0, 0, 0);
					}
					if(MainCanvas.scratchInts[(2)] == 1)
					{
						MainCanvas.spritesScreen[(0)].setPalette(MainCanvas.scratchInts[(39 + line + 3)]);
						int transform = 0;
						int offsetX = 0;
						int offsetY = 0;
						// Rotations 1 and 3 use transforms 4 and 7 shifted by (-1, 1), and
						// rotation 2 uses transform 3.
						switch(MainCanvas.scratchInts[(45 + line + 3)])
						{
							case 1:
								transform = 4;
								offsetX = -1;
								offsetY = 1;
								break;
							case 2:
								transform = 3;
								break;
							case 3:
								transform = 7;
								offsetX = -1;
								offsetY = 1;
								break;
						}
						MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(33 + line + 3)], 103 + offsetX, 24 + offsetY + line * 25, transform, 0, 0);
					}
				}
			}
			switch(MainCanvas.frameSubState)
			{
				case 4:
				case 5:
				case 6:
					MainCanvas.graphics.setColor(0);
					MainCanvas.spritesCommon[(1)].setPalette(1);
					MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, MainCanvas.textTable[(81)], 64, 88, 1);
					// The marker sits at 27 + 34 * selection, lining up with the options at x 20
					// or 27 plus 34 per option.
					MainCanvas.drawBouncing(MainCanvas.spritesCommon[(5)], 1, 27 + MainCanvas.scratchInts[(90)] * 34, 95, 0, -1, 4);
					MainCanvas.drawBouncing(MainCanvas.spritesCommon[(5)], 0, 27 + MainCanvas.scratchInts[(90)] * 34, 125, 0, 1, 4);
					for(int option = 0; option < 3; ++option)
					{
						if(MainCanvas.scratchInts[(1)] == 1)
						{
							MainCanvas.spritesScreen[(0)].setPalette(MainCanvas.scratchInts[(63 + option)]);
							MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(60 + option)], 20 + option * 34, 102, 0, 0, 0);
							if(MainCanvas.scratchInts[(8)] == 1)
								MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(51 + option)], 20 + option * 34, 102, 0, 0, 0);
							else if(MainCanvas.scratchInts[(7)] == 1) MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(54 + option)], 20 + option * 34, 102, 0, 0, 0);
						}
						if(MainCanvas.scratchInts[(2)] == 1)
						{
							MainCanvas.spritesScreen[(0)].setPalette(MainCanvas.scratchInts[(69 + option)]);
							int transform = 0;
							int offsetX = 0;
							int offsetY = 0;
							switch(MainCanvas.scratchInts[(66 + option)])
							{
								case 1:
									transform = 4;
									offsetX = -1;
									offsetY = 1;
									break;
								case 2:
									transform = 3;
									break;
								case 3:
									transform = 7;
									offsetX = -1;
									offsetY = 1;
									break;
							}
							MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(72 + option)], 27 + offsetX + option * 34, 110 + offsetY, transform, 0, 0);
						}
						if(MainCanvas.frameSubState == 5)
							MainCanvas.drawStreakInfo(true);
						else if(MainCanvas.frameSubState == 6) MainCanvas.drawStreakInfo(false);
					}
			}
		}
		if(MainCanvas.modeType != 0 || MainCanvas.frameSubState > 0) MainCanvas.drawLevelIndicator();
	}

	/**
	 * A path of single-cell steps on a 5 by 5 grid is shown one step at a time, with only the
	 * latest steps visible, and the player repeats it with the direction keys. States: 0 help, 2
	 * countdown, 3 generate, 4 intro text, 5 show steps, 6 and 7 input (6 also shows a prompt), 8
	 * right, 9 wrong, 1 time-up box. Slot 3 counts the steps shown and then the steps entered.
	 * Slots 10 to 18 hold the step codes and 19 to 27 their key masks.
	 */
	public static final void mazePuzzle(int phase)
	{
		if(phase == 0)
		{
			MainCanvas.scratchInts = new int[60];
			MainCanvas.scratchInts[(4)] = 0;
			MainCanvas.initRound();
			MainCanvas.scratchInts[(55)] = 0;
			MainCanvas.setFirstSubState(2, 0);
			MainCanvas.scratchInts[(58)] = 0;
			MainCanvas.scratchInts[(59)] = 3999;
		}
		if(phase == 1)
		{
			MainCanvas.frameSubState = MainCanvas.subState;
			if(MainCanvas.frameSubState != 1)
			{
				if(MainCanvas.updateTimer())
				{
					MainCanvas.subState = 1;
					MainCanvas.frameSubState = 1;
					MainCanvas.scratchInts[(59)] = 0;
					MainCanvas.setSoftKeys(-5, -5);
					MainCanvas.saveLevel();
				}
				MainCanvas.updateRound();
			}
			// State 6 moves to 7 after 500 or on any key, which drops its prompt; both states take
			// input.
			if(MainCanvas.frameSubState == 6)
			{
				MainCanvas.scratchInts[(55)] += MainCanvas.frameDelta;
				if(MainCanvas.scratchInts[(55)] > 500 || (MainCanvas.keysDown | MainCanvas.keysRepeated) != 0)
				{
					MainCanvas.scratchInts[(55)] = 0;
					MainCanvas.subState = 7;
				}
			}
			switch(MainCanvas.frameSubState)
			{
				case 0:
				{
					if(MainCanvas.anyKeyPressed()) MainCanvas.subState = 2;
				}
				break;
				case 1:
				{
					MainCanvas.scratchInts[(59)] += MainCanvas.frameDelta;
					if(MainCanvas.scratchInts[(59)] >= 1500 || (MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) MainCanvas.hasEvent();
				}
				break;
				case 2:
				{
					if(MainCanvas.updateCountdown()) MainCanvas.subState = 3;
				}
				break;
				case 3:
				{
					// path length (1), visible steps (0) and step delay (2) by level
					byte level = MainCanvas.level;
					// Level 20 gives path 5, visible 5 - 8 / 9 = 5 and delay 500 - 120 = 380.
					// Levels 30 to 36 show 3 steps at 260. Level 60 gives path 7, visible 7 - 7 /
					// 4 = 6 and delay 400 - 70 = 330.
					if(level < 12)
					{
						MainCanvas.scratchInts[(1)] = 4;
						MainCanvas.scratchInts[(0)] = MainCanvas.scratchInts[(1)] - level / 12;
						MainCanvas.scratchInts[(2)] = 600 - 20 * level;
					}
					else if(level < 37)
					{
						MainCanvas.scratchInts[(1)] = 5;
						if(level > 29)
						{
							MainCanvas.scratchInts[(0)] = 3;
							MainCanvas.scratchInts[(2)] = 260;
						}
						else
						{
							MainCanvas.scratchInts[(0)] = MainCanvas.scratchInts[(1)] - (level - 12) / 9;
							MainCanvas.scratchInts[(2)] = 500 - 15 * (level - 12);
						}
					}
					else if(level < 53)
					{
						MainCanvas.scratchInts[(1)] = 6;
						MainCanvas.scratchInts[(0)] = MainCanvas.scratchInts[(1)] - (level - 37) / 6;
						MainCanvas.scratchInts[(2)] = 500 - 10 * (level - 37);
					}
					else if(level < 69)
					{
						MainCanvas.scratchInts[(1)] = 7;
						MainCanvas.scratchInts[(0)] = MainCanvas.scratchInts[(1)] - (level - 53) / 4;
						MainCanvas.scratchInts[(2)] = 400 - 10 * (level - 53);
					}
					else if(level < 84)
					{
						MainCanvas.scratchInts[(1)] = 8;
						MainCanvas.scratchInts[(0)] = MainCanvas.scratchInts[(1)] - (level - 69) / 3;
						MainCanvas.scratchInts[(2)] = 300 - 5 * (level - 69);
					}
					else
					{
						MainCanvas.scratchInts[(1)] = 9;
						MainCanvas.scratchInts[(0)] = MainCanvas.scratchInts[(1)] - (level - 84) / 2;
						MainCanvas.scratchInts[(2)] = 200;
					}
					// random walk on a 5x5 grid until a path of full length is found
					MainCanvas.scratchInts[(5)] &= -2;
					// Slot 5 is a bit set. Bit 0 marks a finished walk; bits 2, 4, 8 and 16 mark
					// the free moves left, right, up and down; bit 32 marks that this step has
					// moved.
					while((MainCanvas.scratchInts[(5)] & 1) == 0)
					{
						// Slots 10 to 18 hold the direction codes (1 left, 2 right, 3 up, 4 down).
						// Slots 19 to 27 hold the key mask that accepts each step.
						for(MainCanvas.scratchInts[(9)] = 0; MainCanvas.scratchInts[(9)] < 9; ++MainCanvas.scratchInts[(9)])
						{
							MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(9)])] = 0;
							MainCanvas.scratchInts[(19 + MainCanvas.scratchInts[(9)])] = 0;
						}
						for(MainCanvas.scratchInts[(9)] = 0; MainCanvas.scratchInts[(9)] < 25; ++MainCanvas.scratchInts[(9)])
							MainCanvas.scratchInts[(28 + MainCanvas.scratchInts[(9)])] = 0;
						// The start column (slot 6) and row (slot 7) are random from 0 to 4. They
						// are kept in slots 56 and 57 for drawing the start marker.
						MainCanvas.scratchInts[(6)] = ((MainCanvas.random.nextInt() & 0x7FFFFFFF) & 0xFFFF) % 5;
						MainCanvas.scratchInts[(56)] = MainCanvas.scratchInts[(6)];
						MainCanvas.scratchInts[(7)] = ((MainCanvas.random.nextInt() & 0x7FFFFFFF) & 0xFFFF) % 5;
						MainCanvas.scratchInts[(57)] = MainCanvas.scratchInts[(7)];
						// The start cell is marked visited. Slots 28 to 52 hold the visited flags,
						// at 5 * column (slot 6) + row (slot 7).
						MainCanvas.scratchInts[(28 + 5 * MainCanvas.scratchInts[(6)] + MainCanvas.scratchInts[(7)])] = 1;
						for(MainCanvas.scratchInts[(9)] = 0; MainCanvas.scratchInts[(9)] < MainCanvas.scratchInts[(1)]; ++MainCanvas.scratchInts[(9)])
						{
							// All move bits are cleared before this step's options are recomputed.
							MainCanvas.scratchInts[(5)] &= -33;
							MainCanvas.scratchInts[(5)] &= -3;
							MainCanvas.scratchInts[(5)] &= -5;
							MainCanvas.scratchInts[(5)] &= -9;
							MainCanvas.scratchInts[(5)] &= -17;
							// A move is open only inside the grid and into an unvisited cell, so
							// the path never crosses itself.
							if(MainCanvas.scratchInts[(6)] > 0 && MainCanvas.scratchInts[(28 + 5 * (MainCanvas.scratchInts[(6)] - 1) + MainCanvas.scratchInts[(7)])] == 0) MainCanvas.scratchInts[(5)] |= 2;
							if(MainCanvas.scratchInts[(7)] > 0 && MainCanvas.scratchInts[(28 + 5 * MainCanvas.scratchInts[(6)] + MainCanvas.scratchInts[(7)] - 1)] == 0) MainCanvas.scratchInts[(5)] |= 8;
							if(MainCanvas.scratchInts[(6)] < 4 && MainCanvas.scratchInts[(28 + 5 * (MainCanvas.scratchInts[(6)] + 1) + MainCanvas.scratchInts[(7)])] == 0) MainCanvas.scratchInts[(5)] |= 4;
							if(MainCanvas.scratchInts[(7)] < 4 && MainCanvas.scratchInts[(28 + 5 * MainCanvas.scratchInts[(6)] + MainCanvas.scratchInts[(7)] + 1)] == 0) MainCanvas.scratchInts[(5)] |= 16;
							// Step code c maps to move bit 1 << c (1 to 2, 2 to 4, 3 to 8, 4 to
							// 16). If the previous direction is still open, the walk repeats it
							// with a chance of (30 - level / 5) percent, which is 20 at level 50.
							// Otherwise that direction is removed, so the step turns.
							if(MainCanvas.scratchInts[(9)] > 0 && (MainCanvas.scratchInts[(5)] & 1 << MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(9)] - 1)]) != 0)
								if(((MainCanvas.random.nextInt() & 0x7FFFFFFF) & 0xFFFF) % 100 < 30 - level / 5)
								{
									MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(9)])] = MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(9)] - 1)];
									MainCanvas.scratchInts[(19 + MainCanvas.scratchInts[(9)])] = MainCanvas.scratchInts[(19 + MainCanvas.scratchInts[(9)] - 1)];
									switch(MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(9)] - 1)])
									{
										case 1:
											--MainCanvas.scratchInts[(6)];
											break;
										case 2:
											++MainCanvas.scratchInts[(6)];
											break;
										case 3:
											--MainCanvas.scratchInts[(7)];
											break;
										case 4:
											++MainCanvas.scratchInts[(7)];
									}
									MainCanvas.scratchInts[(28 + 5 * MainCanvas.scratchInts[(6)] + MainCanvas.scratchInts[(7)])] = 1;
									// continue skips the checks below, including the completion
									// check. A walk whose last step repeats the previous direction
									// therefore leaves bit 0 clear and is built again.
									continue;
								}
								else switch(MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(9)] - 1)])
								{
									case 1:
										MainCanvas.scratchInts[(5)] &= -3;
										break;
									case 2:
										MainCanvas.scratchInts[(5)] &= -5;
										break;
									case 3:
										MainCanvas.scratchInts[(5)] &= -9;
										break;
									case 4:
										MainCanvas.scratchInts[(5)] &= -17;
								}
							// dead end: start a new walk
							if((MainCanvas.scratchInts[(5)] & 2) == 0 && (MainCanvas.scratchInts[(5)] & 8) == 0 && (MainCanvas.scratchInts[(5)] & 4) == 0 && (MainCanvas.scratchInts[(5)] & 16) == 0)
								break;
							// Random directions are tried until an open one comes up. The step's
							// code and key mask are stored, and the position moves.
							while((MainCanvas.scratchInts[(5)] & 32) == 0)
							{
								switch(((MainCanvas.random.nextInt() & 0x7FFFFFFF) & 0xFFFF) % 4)
								{
									case 0:
										if((MainCanvas.scratchInts[(5)] & 2) != 0)
										{
											MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(9)])] = 1;
											MainCanvas.scratchInts[(19 + MainCanvas.scratchInts[(9)])] = 32784;
											MainCanvas.scratchInts[(5)] |= 32;
											--MainCanvas.scratchInts[(6)];
										}
										break;
									case 1:
										if((MainCanvas.scratchInts[(5)] & 4) != 0)
										{
											MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(9)])] = 2;
											MainCanvas.scratchInts[(19 + MainCanvas.scratchInts[(9)])] = 65600;
											MainCanvas.scratchInts[(5)] |= 32;
											++MainCanvas.scratchInts[(6)];
										}
										break;
									case 2:
										if((MainCanvas.scratchInts[(5)] & 8) != 0)
										{
											MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(9)])] = 3;
											MainCanvas.scratchInts[(19 + MainCanvas.scratchInts[(9)])] = 16388;
											MainCanvas.scratchInts[(5)] |= 32;
											--MainCanvas.scratchInts[(7)];
										}
										break;
									case 3:
										if((MainCanvas.scratchInts[(5)] & 16) != 0)
										{
											MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(9)])] = 4;
											MainCanvas.scratchInts[(19 + MainCanvas.scratchInts[(9)])] = 131328;
											MainCanvas.scratchInts[(5)] |= 32;
											++MainCanvas.scratchInts[(7)];
										}
								}
								MainCanvas.scratchInts[(28 + 5 * MainCanvas.scratchInts[(6)] + MainCanvas.scratchInts[(7)])] = 1;
							}
							// Bit 0 is set only after the last step, so only a walk of full length
							// ends the outer loop.
							if(MainCanvas.scratchInts[(9)] == MainCanvas.scratchInts[(1)] - 1) MainCanvas.scratchInts[(5)] |= 1;
						}
					}
					// Showing starts with one step visible.
					MainCanvas.scratchInts[(3)] = 1;
					MainCanvas.scratchInts[(55)] = 0;
					MainCanvas.subState = 4;
					MainCanvas.scratchInts[(55)] = 0;
				}
				break;
				case 4:
				{
					MainCanvas.scratchInts[(55)] += MainCanvas.frameDelta;
					// The intro text stays for 500 before the steps are shown.
					if(MainCanvas.scratchInts[(55)] > 500)
					{
						MainCanvas.scratchInts[(55)] = 0;
						MainCanvas.subState = 5;
					}
				}
				break;
				case 5:
				{
					MainCanvas.scratchInts[(55)] += MainCanvas.frameDelta;
					// Every slot-2 ms one more step is shown. Past the path length, slot 3 resets
					// to 0 to count the player's steps.
					if(MainCanvas.scratchInts[(55)] > MainCanvas.scratchInts[(2)])
					{
						MainCanvas.scratchInts[(55)] = 0;
						if(++MainCanvas.scratchInts[(3)] > MainCanvas.scratchInts[(1)])
						{
							MainCanvas.scratchInts[(3)] = 0;
							MainCanvas.subState = 6;
							MainCanvas.answerTime = 0;
						}
					}
				}
				break;
				case 6:
				case 7:
				{
					// 0x3c154 is the union of the four step masks 0x8010, 0x10040, 0x4004 and
					// 0x20100, so other keys are ignored here.
					if((MainCanvas.keysDown & 0x3c154) != 0)
					{
						// The key must match the stored mask for this step. Any other direction
						// key counts the puzzle as wrong.
						if((MainCanvas.keysDown & MainCanvas.scratchInts[(19 + MainCanvas.scratchInts[(3)])]) != 0)
						{
							++MainCanvas.scratchInts[(3)];
							if(MainCanvas.scratchInts[(3)] >= MainCanvas.scratchInts[(1)])
							{
								MainCanvas.subState = 8;
								MainCanvas.registerAnswer(true);
								MainCanvas.scratchInts[(55)] = 0;
							}
						}
						else
						{
							// The wrong key's direction overwrites the path code at this step, and
							// slot 3 moves past it, so the drawing shows the wrong step.
							if((MainCanvas.keysDown & 32784) != 0) MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(3)])] = 1;
							else if((MainCanvas.keysDown & 65600) != 0) MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(3)])] = 2;
							else if((MainCanvas.keysDown & 16388) != 0) MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(3)])] = 3;
							else if((MainCanvas.keysDown & 131328) != 0)
								MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(3)])] = 4;
							else MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(3)])] = 0;
							++MainCanvas.scratchInts[(3)];
							MainCanvas.subState = 9;
							MainCanvas.registerAnswer(false);
							MainCanvas.scratchInts[(55)] = 0;
						}
					}
					if(MainCanvas.cheatMode) MainCanvas.handleCheatKeys(8);
				}
				break;
				case 8:
				case 9:
				{
					if(MainCanvas.waitForKey()) MainCanvas.subState = 3;
				}
			}
		}
		if(phase != 2) return;
		MainCanvas.drawTitleBar(MainCanvas.graphics, MainCanvas.textTable[(4)]);
		// The start marker's x comes from the column index and its y from the row index, with 13
		// px per cell.
		MainCanvas.scratchInts[(53)] = 10 + MainCanvas.scratchInts[(56)] * 13;
		MainCanvas.scratchInts[(54)] = 13 + MainCanvas.scratchInts[(57)] * 13;
		switch(MainCanvas.frameSubState)
		{
			case 1:
			{
				MainCanvas.drawMessageBox();
			}
			break;
			case 2:
			{
				MainCanvas.drawCountdown(MainCanvas.timerLeft);
			}
			break;
			case 4:
			{
				MainCanvas.spritesCommon[(1)].setPalette(1);
				MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, MainCanvas.textTable[(78)], 64, 64, 1);
			}
			break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			{
				if(MainCanvas.frameSubState == 6)
				{
					MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, 4, MainCanvas.scratchInts[(53)], MainCanvas.scratchInts[(54)], 0, 0, 0);
					MainCanvas.spritesCommon[(1)].setPalette(1);
					MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, MainCanvas.textTable[(79)], 64, 64, 1);
				}
				else MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, 4, MainCanvas.scratchInts[(53)], MainCanvas.scratchInts[(54)], 0, 0, 0);
				// Steps are drawn from the start marker, moving 13 px per code, up to slot 3 steps
				// or the first code 0.
				for(MainCanvas.scratchInts[(9)] = 0; MainCanvas.scratchInts[(9)] < MainCanvas.scratchInts[(3)] && MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(9)])] != 0; ++MainCanvas.scratchInts[(9)])
				{
					switch(MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(9)])])
					{
						case 1:
							MainCanvas.scratchInts[(53)] -= 13;
							break;
						case 2:
							MainCanvas.scratchInts[(53)] += 13;
							break;
						case 3:
							MainCanvas.scratchInts[(54)] -= 13;
							break;
						case 4:
							MainCanvas.scratchInts[(54)] += 13;
					}
					// while showing, only the most recent steps are drawn
					if(MainCanvas.frameSubState != 5 || MainCanvas.scratchInts[(3)] - MainCanvas.scratchInts[(9)] <= MainCanvas.scratchInts[(0)])
					{
						// With path 6 and 4 visible steps, once all 6 have been shown, steps 2 to
						// 5 are drawn, and step 2, the oldest visible one, uses palette 1.
						if(MainCanvas.frameSubState == 5 && (MainCanvas.scratchInts[(3)] - MainCanvas.scratchInts[(9)] == MainCanvas.scratchInts[(0)] && MainCanvas.scratchInts[(0)] != MainCanvas.scratchInts[(1)]))
							MainCanvas.spritesScreen[(0)].setPalette(1);
						else MainCanvas.spritesScreen[(0)].setPalette(0);
						// Frames 0 to 3 show step codes 1 to 4.
						MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(10 + MainCanvas.scratchInts[(9)])] - 1, MainCanvas.scratchInts[(53)], MainCanvas.scratchInts[(54)], 0, 0, 0);
					}
				}
				break;
			}
		}
		// The top strip and the title are drawn after the grid, so they sit over anything drawn
		// there.
		MainCanvas.spritesCommon[(1)].setPalette(0);
		MainCanvas.spritesCommon[(1)].setPalette(0);
		MainCanvas.spritesBackground[(2)].drawModule(MainCanvas.graphics, 2, 14, 0, 0);
		MainCanvas.graphics.setColor(MainCanvas.highlight);
		MainCanvas.graphics.fillRect(0, 0, 14, 10);
		MainCanvas.graphics.fillRect(14, 0, 114, 7);
		MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, MainCanvas.textTable[(4)], 17, 1, 0);
		MainCanvas.drawTimer();
		if(MainCanvas.modeType != 0 || MainCanvas.frameSubState > 0) MainCanvas.drawLevelIndicator();
		if(MainCanvas.frameSubState == 0) MainCanvas.updateHelp(false);
		if(MainCanvas.frameSubState == 8)
			MainCanvas.drawStreakInfo(true);
		else if(MainCanvas.frameSubState == 9) MainCanvas.drawStreakInfo(false);
	}

	/**
	 * A grid of numbers hides an arithmetic sequence laid out as a path through neighbouring
	 * cells. The player follows it from the start cell with the direction keys, using the step
	 * shown in deltaText. States: 0 help, 2 countdown, 3 generate, 7 slide in, 4 input, 5 right, 6
	 * wrong, 8 slide out, 1 time-up box. From slot 45 onwards are the cell values, from 70 the
	 * sequence, from 83 the path cells and from 96 the step directions.
	 */
	public static final void numberPathPuzzle(int phase)
	{
		if(phase == 0)
		{
			MainCanvas.scratchInts = new int[112];
			MainCanvas.initRound();
			MainCanvas.scratchInts[(1)] = 0;
			// Slot 31 is the slide offset; 128 puts the grid off screen.
			MainCanvas.scratchInts[(31)] = 128;
			MainCanvas.scratchInts[(5)] = 0;
			// Layout: the top margin is 9 and the area is 128 by 119, so the centre is x 63 and y
			// 59 + 9 = 68. Cells are 20 px on a 21 px pitch, with numbers placed 10 px in.
			MainCanvas.scratchInts[(4)] = 9;
			MainCanvas.scratchInts[(6)] = 128;
			MainCanvas.scratchInts[(7)] = 128 - MainCanvas.scratchInts[(4)] - MainCanvas.scratchInts[(5)];
			MainCanvas.scratchInts[(8)] = MainCanvas.scratchInts[(6)] >> 1;
			MainCanvas.scratchInts[(9)] = MainCanvas.scratchInts[(7)] >> 1;
			MainCanvas.scratchInts[(10)] = MainCanvas.scratchInts[(6)] % 2 == 0 ? MainCanvas.scratchInts[(8)] - 1 : MainCanvas.scratchInts[(8)];
			MainCanvas.scratchInts[(11)] = MainCanvas.scratchInts[(7)] % 2 == 0 ? MainCanvas.scratchInts[(9)] - 1 : MainCanvas.scratchInts[(9)];
			MainCanvas.scratchInts[(11)] += MainCanvas.scratchInts[(4)];
			MainCanvas.scratchInts[(2)] = 20;
			MainCanvas.scratchInts[(3)] = 20;
			MainCanvas.scratchInts[(39)] = 10;
			MainCanvas.scratchInts[(40)] = 10;
			MainCanvas.scratchInts[(18)] = MainCanvas.scratchInts[(2)] + 1;
			MainCanvas.scratchInts[(19)] = MainCanvas.scratchInts[(3)] + 1;
			MainCanvas.setFirstSubState(2, 0);
			MainCanvas.scratchInts[(37)] = 0;
			MainCanvas.scratchInts[(38)] = 3999;
		}
		if(phase == 1)
		{
			MainCanvas.frameSubState = MainCanvas.subState;
			if(MainCanvas.frameSubState != 1)
			{
				if(MainCanvas.updateTimer())
				{
					MainCanvas.subState = 1;
					MainCanvas.frameSubState = 1;
					MainCanvas.scratchInts[(38)] = 0;
					MainCanvas.setSoftKeys(-5, -5);
					MainCanvas.saveLevel();
				}
				MainCanvas.updateRound();
			}
			switch(MainCanvas.frameSubState)
			{
				case 0:
				{
					if(MainCanvas.anyKeyPressed()) MainCanvas.subState = 2;
				}
				break;
				case 5:
				case 6:
				{
					if(MainCanvas.waitForKey()) MainCanvas.subState = 8;
				}
				break;
				case 7:
				{
					// Slot 31 halves from 128 to 1 over seven updates, then input starts.
					if(MainCanvas.scratchInts[(31)] == 1)
						MainCanvas.subState = 4;
					else MainCanvas.scratchInts[(31)] >>= 1;
				}
				break;
				case 8:
				{
					if(MainCanvas.scratchInts[(31)] >= 128)
					{
						MainCanvas.scratchInts[(31)] = 128;
						MainCanvas.subState = 3;
					}
					else MainCanvas.scratchInts[(31)] <<= 1;
				}
				break;
				case 1:
				{
					MainCanvas.scratchInts[(0)] += MainCanvas.frameDelta;
					if(MainCanvas.scratchInts[(0)] >= 1500 || (MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) MainCanvas.hasEvent();
				}
				break;
				case 2:
				{
					if(MainCanvas.updateCountdown()) MainCanvas.subState = 3;
				}
				break;
				case 3:
				{
					// level * 20 / 100 selects the step entry.
					MainCanvas.scratchInts[(0)] = MainCanvas.level * 20 / 100;
					short entry = MainCanvas.numberPathSteps[(MainCanvas.scratchInts[(0)])];
					// Bits 12 to 15 are the number of steps (slot 36), bits 8 to 11 the smallest
					// step, and the low byte the largest.
					MainCanvas.scratchInts[(36)] = entry >> 12 & 0xF;
					int minStep = entry >> 8 & 0xF;
					int maxStep = entry & 0xFF;
					// a step of 10 is skipped
					if(minStep <= 10 && maxStep >= 10)
					{
						// A step of 10 is excluded by drawing from one value fewer and raising
						// results of 10 or more by one. With min 8 and max 12, the draw is 8 to 11
						// and gives 8, 9, 11 or 12.
						MainCanvas.scratchInts[(33)] = MainCanvas.randomRange(minStep, maxStep - 1);
						if(MainCanvas.scratchInts[(33)] >= 10) ++MainCanvas.scratchInts[(33)];
					}
					else MainCanvas.scratchInts[(33)] = MainCanvas.randomRange(minStep, maxStep);
					MainCanvas.scratchInts[(37)] = MainCanvas.scratchInts[(36)] + 1;
					// Values go up to 199 when steps * max step exceeds 90, otherwise up to 99.
					// Slot 37 is the count of numbers, one more than the steps.
					MainCanvas.scratchInts[(34)] = MainCanvas.scratchInts[(36)] * maxStep > 90 ? 199 : 99;
					MainCanvas.scratchInts[(32)] = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 2 == 0 ? -1 : 1;
					deltaText = new StringBuffer().append(MainCanvas.scratchInts[(32)] < 0 ? "-" : "+").append("").append(MainCanvas.scratchInts[(33)]).toString();
					// Width is 4 + steps / 8 and height is 3 + (steps + 1) / 6. So 5 steps give 4
					// by 4 cells, and 11 steps give 5 by 5.
					MainCanvas.scratchInts[(21)] = 4 + MainCanvas.scratchInts[(36)] / 8;
					MainCanvas.scratchInts[(22)] = 3 + (MainCanvas.scratchInts[(36)] + 1) / 6;
					MainCanvas.scratchInts[(23)] = MainCanvas.scratchInts[(21)] * MainCanvas.scratchInts[(22)];
					for(int cell = 0; cell < MainCanvas.scratchInts[(23)]; ++cell)
						MainCanvas.scratchInts[(45 + cell)] = -1;
					// These are the grid's size in px and its corner: 4 columns span 84 px, so x
					// starts at 63 - 42 + 1 = 22.
					MainCanvas.scratchInts[(12)] = MainCanvas.scratchInts[(21)] * MainCanvas.scratchInts[(18)];
					MainCanvas.scratchInts[(13)] = MainCanvas.scratchInts[(22)] * MainCanvas.scratchInts[(19)];
					MainCanvas.scratchInts[(16)] = MainCanvas.scratchInts[(10)] - (MainCanvas.scratchInts[(12)] >> 1) + 1;
					MainCanvas.scratchInts[(17)] = MainCanvas.scratchInts[(11)] - (MainCanvas.scratchInts[(13)] >> 1) + 1;
					// The step label's y is halfway between the top margin and the grid's top.
					MainCanvas.scratchInts[(41)] = MainCanvas.scratchInts[(4)] + (MainCanvas.scratchInts[(17)] - 1 - MainCanvas.scratchInts[(4)] >> 1);
					// The start is chosen so every value stays within 0 to max. With max 99, step
					// 7 and 5 steps, span is 99 - 35 + 1 = 65 and the start is 0 to 64. A
					// descending sequence adds 35, so it starts at 35 to 99 and ends at 0 to 64.
					int product = MainCanvas.scratchInts[(36)] * MainCanvas.scratchInts[(33)];
					int span = MainCanvas.scratchInts[(34)] - product + 1;
					MainCanvas.scratchInts[(35)] = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % span;
					if(MainCanvas.scratchInts[(32)] == -1) MainCanvas.scratchInts[(35)] += product;
					for(int n = 0; n < MainCanvas.scratchInts[(37)]; ++n)
						MainCanvas.scratchInts[(70 + n)] = MainCanvas.scratchInts[(35)] + MainCanvas.scratchInts[(33)] * MainCanvas.scratchInts[(32)] * n;
					// The start cell is random, and its index becomes the first path entry in slot
					// 83.
					MainCanvas.scratchInts[(28)] = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % MainCanvas.scratchInts[(23)];
					MainCanvas.scratchInts[(83)] = MainCanvas.scratchInts[(28)];
					MainCanvas.scratchInts[(45 + MainCanvas.scratchInts[(28)])] = MainCanvas.scratchInts[(70)];
					// lay the sequence as a random path through free neighbouring cells
					int nextX = 0;
					int nextY = 0;
					int choicesLeft = 4;
					int step = 0;
					// Slots 108 to 111 are a pool of the four directions. Each try swaps the drawn
					// direction to the end of the pool and shrinks the pool, so each direction is
					// tried once per step.
					for(int n = 0; n < 4; ++n)
						MainCanvas.scratchInts[(108 + n)] = n;
					while(step < MainCanvas.scratchInts[(36)])
					{
						// When all four directions have been tried and none is free, slot 38 marks
						// the walk as stuck, and the puzzle is regenerated below.
						if(choicesLeft <= 0)
						{
							MainCanvas.scratchInts[(38)] = 1;
							break;
						}
						int pickIndex = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % choicesLeft;
						int direction = MainCanvas.scratchInts[(108 + pickIndex)];
						--choicesLeft;
						MainCanvas.scratchInts[(108 + pickIndex)] = MainCanvas.scratchInts[(108 + choicesLeft)];
						MainCanvas.scratchInts[(108 + choicesLeft)] = direction;
						int cellX = MainCanvas.scratchInts[(83 + step)] % MainCanvas.scratchInts[(21)];
						int cellY = MainCanvas.scratchInts[(83 + step)] / MainCanvas.scratchInts[(21)];
						// Directions: 0 up, 1 right, 2 down, 3 left. A move off the grid is
						// skipped.
						switch(direction)
						{
							case 0:
								if(cellY == 0) continue;
								nextX = cellX;
								nextY = cellY - 1;
								break;
							case 1:
								if(cellX == MainCanvas.scratchInts[(21)] - 1) continue;
								nextX = cellX + 1;
								nextY = cellY;
								break;
							case 2:
								if(cellY == MainCanvas.scratchInts[(22)] - 1) continue;
								nextX = cellX;
								nextY = cellY + 1;
								break;
							case 3:
								if(cellX == 0) continue;
								nextX = cellX - 1;
								nextY = cellY;
						}
						int nextCell = nextY * MainCanvas.scratchInts[(21)] + nextX;
						// An occupied cell is skipped. A free one records the direction, appends
						// the cell and stores the next sequence value, and the pool refills.
						if(MainCanvas.scratchInts[(45 + nextCell)] != -1) continue;
						MainCanvas.scratchInts[(96 + step)] = direction;
						++step;
						MainCanvas.scratchInts[(83 + step)] = nextCell;
						MainCanvas.scratchInts[(45 + nextCell)] = MainCanvas.scratchInts[(70 + step)];
						choicesLeft = 4;
					}
					// fill the other cells with numbers not in the sequence
					int clash = 0;
					// Free cells get random values from 0 to max that are not in the sequence, so
					// no other cell holds a sequence value. --cell retries the same cell.
					for(int cell = 0; cell < MainCanvas.scratchInts[(23)]; ++cell)
						if(MainCanvas.scratchInts[(45 + cell)] == -1)
						{
							int value = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % (MainCanvas.scratchInts[(34)] + 1);
							for(int n = 0; n < MainCanvas.scratchInts[(37)]; ++n)
								if(value == MainCanvas.scratchInts[(70 + n)])
								{
									clash = 1;
									break;
								}
							if(clash == 1)
							{
								clash = 0;
								--cell;
							}
							else MainCanvas.scratchInts[(45 + cell)] = value;
						}
					// A stuck walk sends the next update back to state 3 for a new grid.
					if(MainCanvas.scratchInts[(38)] == 1)
					{
						MainCanvas.scratchInts[(38)] = 0;
						MainCanvas.subState = 3;
					}
					else
					{
						MainCanvas.answerTime = 0;
						MainCanvas.scratchInts[(26)] = 0;
						MainCanvas.subState = 7;
					}
				}
				break;
				case 4:
				{
					int current = MainCanvas.scratchInts[(83 + MainCanvas.scratchInts[(26)])];
					if((MainCanvas.keysDown | MainCanvas.keysRepeated) != 0)
					{
						// Keys use the same direction codes as the path: 0x4004 up, 0x10040 right,
						// 0x20100 down, 0x8010 left. A key pointing off the grid does nothing.
						// Inside the grid, any direction other than the path's next one ends the
						// puzzle.
						if((MainCanvas.keysDown & 0x4004) != 0)
						{
							if(current / MainCanvas.scratchInts[(21)] != 0)
								if(MainCanvas.scratchInts[(96 + MainCanvas.scratchInts[(26)])] == 0)
									++MainCanvas.scratchInts[(26)];
								else
								{
									MainCanvas.registerAnswer(false);
									MainCanvas.subState = 6;
								}
						}
						else if((MainCanvas.keysDown & 0x10040) != 0)
						{
							if(current % MainCanvas.scratchInts[(21)] != MainCanvas.scratchInts[(21)] - 1)
								if(MainCanvas.scratchInts[(96 + MainCanvas.scratchInts[(26)])] == 1)
									++MainCanvas.scratchInts[(26)];
								else
								{
									MainCanvas.registerAnswer(false);
									MainCanvas.subState = 6;
								}
						}
						else if((MainCanvas.keysDown & 0x20100) != 0)
						{
							if(current / MainCanvas.scratchInts[(21)] != MainCanvas.scratchInts[(22)] - 1)
								if(MainCanvas.scratchInts[(96 + MainCanvas.scratchInts[(26)])] == 2)
									++MainCanvas.scratchInts[(26)];
								else
								{
									MainCanvas.registerAnswer(false);
									MainCanvas.subState = 6;
								}
						}
						else if((MainCanvas.keysDown & 0x8010) != 0)
						{
							if(current % MainCanvas.scratchInts[(21)] != 0)
								if(MainCanvas.scratchInts[(96 + MainCanvas.scratchInts[(26)])] == 3)
									++MainCanvas.scratchInts[(26)];
								else
								{
									MainCanvas.registerAnswer(false);
									MainCanvas.subState = 6;
								}
						}
						// The answer is right once the player has followed every step.
						if(MainCanvas.scratchInts[(26)] >= MainCanvas.scratchInts[(36)])
						{
							MainCanvas.registerAnswer(true);
							MainCanvas.subState = 5;
						}
						if(MainCanvas.cheatMode) MainCanvas.handleCheatKeys(5);
					}
				}
			}
		}
		if(phase != 2) return;
		MainCanvas.drawTitleBar(MainCanvas.graphics, MainCanvas.textTable[(2)]);
		MainCanvas.drawTimer();
		if(MainCanvas.frameSubState == 4 || MainCanvas.frameSubState == 5 || MainCanvas.frameSubState == 6 || MainCanvas.frameSubState == 7 || MainCanvas.frameSubState == 8)
		{
			// even and odd rows slide in from opposite sides
			int evenShift = 1 - MainCanvas.scratchInts[(31)];
			int oddShift = MainCanvas.scratchInts[(31)] - 1;
			for(int cell = 0; cell < MainCanvas.scratchInts[(23)]; ++cell)
			{
				// Rows of alternating parity take opposite slide offsets.
				int shift = (cell / MainCanvas.scratchInts[(21)] & 1) == 0 ? evenShift : oddShift;
				MainCanvas.scratchInts[(14)] = MainCanvas.scratchInts[(16)] + cell % MainCanvas.scratchInts[(21)] * MainCanvas.scratchInts[(18)] + shift;
				MainCanvas.scratchInts[(15)] = MainCanvas.scratchInts[(17)] + cell / MainCanvas.scratchInts[(21)] * MainCanvas.scratchInts[(19)];
				MainCanvas.graphics.setColor(15040144);
				MainCanvas.graphics.fillRect(MainCanvas.scratchInts[(14)] - 1, MainCanvas.scratchInts[(15)] - 1, MainCanvas.scratchInts[(2)] + 2, MainCanvas.scratchInts[(3)] + 2);
				MainCanvas.graphics.setColor(16777215);
				MainCanvas.graphics.fillRect(MainCanvas.scratchInts[(14)], MainCanvas.scratchInts[(15)], MainCanvas.scratchInts[(2)], MainCanvas.scratchInts[(3)]);
			}
			MainCanvas.graphics.setColor(11465646);
			// The cells already passed are filled in the path colour.
			for(int n = 0; n < MainCanvas.scratchInts[(26)]; ++n)
			{
				int cell = MainCanvas.scratchInts[(83 + n)];
				int shift = (cell / MainCanvas.scratchInts[(21)] & 1) == 0 ? evenShift : oddShift;
				MainCanvas.scratchInts[(14)] = MainCanvas.scratchInts[(16)] + cell % MainCanvas.scratchInts[(21)] * MainCanvas.scratchInts[(18)] + shift;
				MainCanvas.scratchInts[(15)] = MainCanvas.scratchInts[(17)] + cell / MainCanvas.scratchInts[(21)] * MainCanvas.scratchInts[(19)];
				MainCanvas.graphics.fillRect(MainCanvas.scratchInts[(14)], MainCanvas.scratchInts[(15)], MainCanvas.scratchInts[(2)], MainCanvas.scratchInts[(3)]);
			}
			int current = MainCanvas.scratchInts[(83 + MainCanvas.scratchInts[(26)])];
			int currentShift = (current / MainCanvas.scratchInts[(21)] & 1) == 0 ? evenShift : oddShift;
			MainCanvas.graphics.setColor(MainCanvas.blendColor(16763904, 16711680));
			MainCanvas.scratchInts[(14)] = MainCanvas.scratchInts[(16)] + current % MainCanvas.scratchInts[(21)] * MainCanvas.scratchInts[(18)] + currentShift;
			MainCanvas.scratchInts[(15)] = MainCanvas.scratchInts[(17)] + current / MainCanvas.scratchInts[(21)] * MainCanvas.scratchInts[(19)];
			MainCanvas.graphics.fillRect(MainCanvas.scratchInts[(14)], MainCanvas.scratchInts[(15)], MainCanvas.scratchInts[(2)], MainCanvas.scratchInts[(3)]);
			int bob = System.currentTimeMillis() % 1000L > 500L ? 0 : -1;
			// Arrows appear on each side of the current cell that has a neighbour. bob alternates
			// between 0 and -1 every 500 ms of the clock.
			if(current >= MainCanvas.scratchInts[(21)])
				MainCanvas.spritesCommon[(7)].paintFrame(MainCanvas.graphics, 5, MainCanvas.scratchInts[(14)] + (MainCanvas.scratchInts[(2)] >> 1), MainCanvas.scratchInts[(15)] + 2 + bob - 1, 0, 0, 0);
			if(current < MainCanvas.scratchInts[(23)] - MainCanvas.scratchInts[(21)])
				MainCanvas.spritesCommon[(7)].paintFrame(MainCanvas.graphics, 4, MainCanvas.scratchInts[(14)] + (MainCanvas.scratchInts[(2)] >> 1), MainCanvas.scratchInts[(15)] - 2 - bob + 20, 0, 0, 0);
			if(current % MainCanvas.scratchInts[(21)] != 0)
				MainCanvas.spritesCommon[(7)].paintFrame(MainCanvas.graphics, 6, MainCanvas.scratchInts[(14)] + 2 + bob - 1, MainCanvas.scratchInts[(15)] + MainCanvas.scratchInts[(40)], 0, 0, 0);
			if(current % MainCanvas.scratchInts[(21)] != MainCanvas.scratchInts[(21)] - 1)
				MainCanvas.spritesCommon[(7)].paintFrame(MainCanvas.graphics, 7, MainCanvas.scratchInts[(14)] - 2 - bob + MainCanvas.scratchInts[(2)], MainCanvas.scratchInts[(15)] + MainCanvas.scratchInts[(40)], 0, 0, 0);
			MainCanvas.spritesCommon[(1)].setPalette(1);
			for(int cell = 0; cell < MainCanvas.scratchInts[(23)]; ++cell)
			{
				int shift = (cell / MainCanvas.scratchInts[(21)] & 1) == 0 ? evenShift : oddShift;
				MainCanvas.scratchInts[(14)] = MainCanvas.scratchInts[(16)] + cell % MainCanvas.scratchInts[(21)] * MainCanvas.scratchInts[(18)] + shift;
				MainCanvas.scratchInts[(15)] = MainCanvas.scratchInts[(17)] + cell / MainCanvas.scratchInts[(21)] * MainCanvas.scratchInts[(19)];
				// The numbers are drawn after the fills, so they stay visible on highlighted
				// cells.
				MainCanvas.spritesCommon[(1)].drawNumber(MainCanvas.graphics, MainCanvas.scratchInts[(45 + cell)], MainCanvas.scratchInts[(14)] + MainCanvas.scratchInts[(39)], MainCanvas.scratchInts[(15)] + MainCanvas.scratchInts[(40)], 3);
			}
			MainCanvas.spritesCommon[(1)].setPalette(1);
			// The step label uses the odd-row offset, so it slides with those rows.
			MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, deltaText, 64 + oddShift, MainCanvas.scratchInts[(41)], 3);
			MainCanvas.spritesCommon[(1)].setPalette(1);
			MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, MainCanvas.textTable[(76)], 64, MainCanvas.scratchInts[(15)] + MainCanvas.scratchInts[(3)] * 3 / 2, 1);
		}
		else if(MainCanvas.frameSubState == 1)
			MainCanvas.drawMessageBox();
		else if(MainCanvas.frameSubState == 0)
			MainCanvas.updateHelp(false);
		else if(MainCanvas.frameSubState == 2) MainCanvas.drawCountdown(MainCanvas.timerLeft);
		if(MainCanvas.modeType != 0 || MainCanvas.frameSubState > 0) MainCanvas.drawLevelIndicator();
		if(MainCanvas.frameSubState == 5)
			MainCanvas.drawStreakInfo(true);
		else if(MainCanvas.frameSubState == 6) MainCanvas.drawStreakInfo(false);
	}

	/**
	 * Items drop onto a shelf, one item is removed, and the player picks which item went missing.
	 */
	public static final void lostItemPuzzle(int phase)
	{
		if(phase == 0)
		{
			MainCanvas.scratchInts = new int[128];
			MainCanvas.scratchInts[(58)] = 0;
			MainCanvas.initRound();
			MainCanvas.scratchInts[(1)] = 0;
			MainCanvas.scratchInts[(55)] = 128;
			MainCanvas.scratchInts[(5)] = 0;
			MainCanvas.scratchInts[(4)] = 9;
			MainCanvas.scratchInts[(6)] = 128 - (MainCanvas.scratchInts[(4)] + MainCanvas.scratchInts[(5)]);
			MainCanvas.scratchInts[(7)] = MainCanvas.scratchInts[(6)] / 2;
			// Items are 13 px square (slots 14 and 15) and start falling at y 19 (slot 18). They
			// stop first at y 44 (slot 11, the top of a 19 px band given by slot 9) and then at y
			// 64 (slot 20). The option row is at y 99 (slot 28), and slot 25 = 32 is the y of the
			// marker drawn under items still above it.
			MainCanvas.scratchInts[(14)] = 13;
			MainCanvas.scratchInts[(15)] = 13;
			MainCanvas.scratchInts[(16)] = MainCanvas.scratchInts[(14)] / 2;
			MainCanvas.scratchInts[(21)] = MainCanvas.scratchInts[(14)] + 2;
			MainCanvas.scratchInts[(18)] = 10 + MainCanvas.scratchInts[(4)];
			MainCanvas.scratchInts[(11)] = 35 + MainCanvas.scratchInts[(4)];
			MainCanvas.scratchInts[(9)] = MainCanvas.scratchInts[(15)] + 6;
			MainCanvas.scratchInts[(25)] = MainCanvas.scratchInts[(18)] + MainCanvas.scratchInts[(15)];
			MainCanvas.scratchInts[(26)] = 2;
			MainCanvas.scratchInts[(20)] = 55 + MainCanvas.scratchInts[(4)];
			MainCanvas.scratchInts[(28)] = 90 + MainCanvas.scratchInts[(4)];
			MainCanvas.setFirstSubState(2, 0);
			MainCanvas.scratchInts[(56)] = 0;
			MainCanvas.scratchInts[(57)] = 3999;
		}
		if(phase == 1)
		{
			MainCanvas.frameSubState = MainCanvas.subState;
			if(MainCanvas.frameSubState != 1)
			{
				if(MainCanvas.updateTimer())
				{
					MainCanvas.subState = 1;
					MainCanvas.frameSubState = 1;
					MainCanvas.scratchInts[(57)] = 0;
					MainCanvas.setSoftKeys(-5, -5);
					MainCanvas.saveLevel();
				}
				MainCanvas.updateRound();
			}
			switch(MainCanvas.frameSubState)
			{
				case 0:
				{
					if(MainCanvas.anyKeyPressed()) MainCanvas.subState = 2;
				}
				break;
				case 7:
				case 8:
				{
					if(MainCanvas.waitForKey()) MainCanvas.subState = 10;
				}
				break;
				case 9:
				{
					if(MainCanvas.scratchInts[(55)] == 1)
						MainCanvas.subState = 11;
					else MainCanvas.scratchInts[(55)] >>= 1;
				}
				break;
				case 10:
				{
					if(MainCanvas.scratchInts[(55)] >= 128)
					{
						MainCanvas.scratchInts[(55)] = 128;
						MainCanvas.subState = 3;
					}
					else MainCanvas.scratchInts[(55)] <<= 1;
				}
				break;
				case 1:
				{
					MainCanvas.scratchInts[(57)] += MainCanvas.frameDelta;
					if(MainCanvas.scratchInts[(57)] >= 1500 || (MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) MainCanvas.hasEvent();
				}
				break;
				case 2:
				{
					if(MainCanvas.updateCountdown()) MainCanvas.subState = 3;
				}
				break;
				case 3:
				{
					// level * 20 / 100 selects the band.
					MainCanvas.scratchInts[(0)] = MainCanvas.level * 20 / 100;
					// Entries for a band run from lostItemBandStart[band] to
					// lostItemBandStart[band+1] - 1.
					int entryIndex = MainCanvas.randomRange(MainCanvas.lostItemBandStart[(MainCanvas.scratchInts[(0)])], MainCanvas.lostItemBandStart[(MainCanvas.scratchInts[(0)] + 1)] - 1);
					short entry = MainCanvas.lostItemEntries[(entryIndex)];
					// Bits 8 to 11 give the item count. Bits 4 to 7 give the number of kinds. The
					// low nibble is a 1-based index into lostItemShowTimes for the wait before the
					// drop.
					MainCanvas.scratchInts[(29)] = entry >> 8 & 0xF;
					// Slot 30 keeps the full item count after slot 29 drops by one, so the row of
					// frame 1 drawn under the items keeps every spot.
					MainCanvas.scratchInts[(30)] = MainCanvas.scratchInts[(29)];
					MainCanvas.scratchInts[(43)] = entry >> 4 & 0xF;
					// Slot 40 is the wait before the items drop.
					MainCanvas.scratchInts[(40)] = MainCanvas.lostItemShowTimes[(entry & 0xF) - 1];
					int n;
					// Each item falls at 62 px per 1000 units of frameDelta.
					for(n = 0; n < MainCanvas.scratchInts[(29)]; ++n)
						MainCanvas.scratchInts[(76 + n)] = 62;
					// spread the items over the kinds, at most three of a kind
					int openKinds = MainCanvas.scratchInts[(43)];
					// Each kind first gets one item, then each extra item goes to a random open
					// kind. A kind that reaches three is swapped to the end of the open range and
					// closed. Five items of three kinds start at 1, 1, 1 and add two extras.
					for(n = 0; n < MainCanvas.scratchInts[(29)]; ++n)
						if(n < MainCanvas.scratchInts[(43)])
							MainCanvas.scratchInts[(84 + n)] = 1;
						else
						{
							int kind = MainCanvas.randomRange(0, openKinds - 1);
							++MainCanvas.scratchInts[(84 + kind)];
							if(MainCanvas.scratchInts[(84 + kind)] == 3)
							{
								MainCanvas.scratchInts[(32)] = MainCanvas.scratchInts[(84 + kind)];
								MainCanvas.scratchInts[(84 + kind)] = MainCanvas.scratchInts[(84 + openKinds - 1)];
								MainCanvas.scratchInts[(84 + openKinds - 1)] = MainCanvas.scratchInts[(32)];
								--openKinds;
							}
						}
					// The counts are shuffled among the kinds.
					for(n = 0; n < MainCanvas.scratchInts[(43)]; ++n)
					{
						MainCanvas.scratchInts[(32)] = MainCanvas.scratchInts[(84 + n)];
						MainCanvas.scratchInts[(31)] = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % MainCanvas.scratchInts[(43)];
						MainCanvas.scratchInts[(84 + n)] = MainCanvas.scratchInts[(84 + MainCanvas.scratchInts[(31)])];
						MainCanvas.scratchInts[(84 + MainCanvas.scratchInts[(31)])] = MainCanvas.scratchInts[(32)];
					}
					// Kind k takes entry k % 4 of a shuffled 0 to 3 as its palette, so up to four
					// kinds get distinct palettes.
					for(n = 0; n < 4; ++n)
						MainCanvas.scratchInts[(108 + n)] = n;
					for(n = 0; n < 4; ++n)
					{
						MainCanvas.scratchInts[(32)] = MainCanvas.scratchInts[(108 + n)];
						MainCanvas.scratchInts[(31)] = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 4;
						MainCanvas.scratchInts[(108 + n)] = MainCanvas.scratchInts[(108 + MainCanvas.scratchInts[(31)])];
						MainCanvas.scratchInts[(108 + MainCanvas.scratchInts[(31)])] = MainCanvas.scratchInts[(32)];
					}
					for(n = 0; n < MainCanvas.scratchInts[(43)]; ++n)
						MainCanvas.scratchInts[(100 + n)] = MainCanvas.scratchInts[(108 + n % 4)];
					// Kind k takes entry k % 14 of a shuffled 0 to 13 as its shape.
					for(n = 0; n < 14; ++n)
						MainCanvas.scratchInts[(108 + n)] = n;
					for(n = 0; n < 14; ++n)
					{
						MainCanvas.scratchInts[(32)] = MainCanvas.scratchInts[(108 + n)];
						MainCanvas.scratchInts[(31)] = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 14;
						MainCanvas.scratchInts[(108 + n)] = MainCanvas.scratchInts[(108 + MainCanvas.scratchInts[(31)])];
						MainCanvas.scratchInts[(108 + MainCanvas.scratchInts[(31)])] = MainCanvas.scratchInts[(32)];
					}
					for(n = 0; n < MainCanvas.scratchInts[(43)]; ++n)
						MainCanvas.scratchInts[(92 + n)] = MainCanvas.scratchInts[(108 + n % 14)];
					// Slot 45 is the kind that will lose an item. Slot 53 is its option code,
					// palette * 14 + shape, from 0 to 55.
					MainCanvas.scratchInts[(45)] = MainCanvas.randomRange(0, MainCanvas.scratchInts[(43)] - 1);
					int answerPalette = MainCanvas.scratchInts[(100 + MainCanvas.scratchInts[(45)])];
					int answerShape = MainCanvas.scratchInts[(92 + MainCanvas.scratchInts[(45)])];
					MainCanvas.scratchInts[(53)] = answerPalette * 14 + answerShape;
					// The option count is the item count plus one, capped at 6. Real kinds fill as
					// many options as there are kinds but leave at least one, and decoys fill the
					// rest.
					MainCanvas.scratchInts[(39)] = 6 < MainCanvas.scratchInts[(29)] + 1 ? 6 : MainCanvas.scratchInts[(29)] + 1;
					// For example, 4 items of 2 kinds give 5 options (2 real, 3 decoys), and 7
					// items of 5 kinds give 6 options (5 real, 1 decoy).
					MainCanvas.scratchInts[(46)] = MainCanvas.scratchInts[(43)] < MainCanvas.scratchInts[(39)] - 1 ? MainCanvas.scratchInts[(43)] : MainCanvas.scratchInts[(39)] - 1;
					MainCanvas.scratchInts[(47)] = MainCanvas.scratchInts[(39)] - MainCanvas.scratchInts[(46)];
					int others = 0;
					// Slots 108 onwards list the other kinds. Random ones are moved into slots 122
					// onwards by swap-removal until one place is left, and that place gets the
					// answer kind.
					for(n = 0; n < MainCanvas.scratchInts[(43)]; ++n)
						if(n != MainCanvas.scratchInts[(45)])
						{
							MainCanvas.scratchInts[(108 + others)] = n;
							++others;
						}
					MainCanvas.scratchInts[(48)] = 0;
					MainCanvas.scratchInts[(49)] = 0;
					MainCanvas.scratchInts[(50)] = 0;
					MainCanvas.scratchInts[(51)] = MainCanvas.scratchInts[(43)] - 1;
					while(MainCanvas.scratchInts[(50)] < MainCanvas.scratchInts[(46)] - 1)
					{
						MainCanvas.scratchInts[(48)] = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % MainCanvas.scratchInts[(51)];
						MainCanvas.scratchInts[(49)] = MainCanvas.scratchInts[(108 + MainCanvas.scratchInts[(48)])];
						MainCanvas.scratchInts[(122 + MainCanvas.scratchInts[(50)])] = MainCanvas.scratchInts[(49)];
						++MainCanvas.scratchInts[(50)];
						--MainCanvas.scratchInts[(51)];
						MainCanvas.scratchInts[(108 + MainCanvas.scratchInts[(48)])] = MainCanvas.scratchInts[(108 + MainCanvas.scratchInts[(51)])];
					}
					MainCanvas.scratchInts[(122 + MainCanvas.scratchInts[(50)])] = MainCanvas.scratchInts[(45)];
					// The chosen kinds are turned into option codes.
					for(n = 0; n < MainCanvas.scratchInts[(46)]; ++n)
					{
						int kind = MainCanvas.scratchInts[(122 + n)];
						int palette = MainCanvas.scratchInts[(100 + kind)];
						int shape = MainCanvas.scratchInts[(92 + kind)];
						MainCanvas.scratchInts[(122 + n)] = palette * 14 + shape;
					}
					// add distinct random decoys
					for(int decoy = 0; decoy < MainCanvas.scratchInts[(47)]; ++decoy)
					{
						// Decoys are random codes from the 56 combinations of 4 palettes and 14
						// shapes. A code already among the options is drawn again.
						MainCanvas.scratchInts[(31)] = MainCanvas.scratchInts[(46)] + decoy;
						MainCanvas.scratchInts[(32)] = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % 56;
						int duplicate = 0;
						for(n = 0; n < MainCanvas.scratchInts[(31)]; ++n)
							if(MainCanvas.scratchInts[(122 + n)] == MainCanvas.scratchInts[(32)])
							{
								duplicate = 1;
								break;
							}
						if(duplicate == 1)
							--decoy;
						else MainCanvas.scratchInts[(122 + MainCanvas.scratchInts[(31)])] = MainCanvas.scratchInts[(32)];
					}
					// The options are shuffled, then slot 54 finds where the answer code ended up.
					for(n = 0; n < MainCanvas.scratchInts[(39)]; ++n)
					{
						MainCanvas.scratchInts[(32)] = MainCanvas.scratchInts[(122 + n)];
						MainCanvas.scratchInts[(31)] = (MainCanvas.random.nextInt() & 0x7FFFFFFF) % MainCanvas.scratchInts[(39)];
						MainCanvas.scratchInts[(122 + n)] = MainCanvas.scratchInts[(122 + MainCanvas.scratchInts[(31)])];
						MainCanvas.scratchInts[(122 + MainCanvas.scratchInts[(31)])] = MainCanvas.scratchInts[(32)];
					}
					for(n = 0; n < MainCanvas.scratchInts[(39)]; ++n)
						if(MainCanvas.scratchInts[(122 + n)] == MainCanvas.scratchInts[(53)])
						{
							MainCanvas.scratchInts[(54)] = n;
							break;
						}
					MainCanvas.scratchInts[(1)] = 0;
					// The cursor starts on the middle option. Every item is placed at the start
					// height and marked as not landed.
					MainCanvas.scratchInts[(52)] = (MainCanvas.scratchInts[(39)] - 1) / 2;
					for(n = 0; n < MainCanvas.scratchInts[(29)]; ++n)
					{
						MainCanvas.scratchInts[(60 + n)] = 0;
						MainCanvas.scratchInts[(68 + n)] = MainCanvas.scratchInts[(18)] * 4096;
					}
					MainCanvas.subState = 9;
				}
				break;
				case 4:
				{
					// items fall (4096 fixed point) to the first shelf
					MainCanvas.scratchInts[(42)] = 0;
					for(int n = 0; n < MainCanvas.scratchInts[(29)]; ++n)
						if(MainCanvas.scratchInts[(60 + n)] == 0)
						{
							// The product is computed in long, and the compound assignment stores
							// it back as int.
							MainCanvas.scratchInts[(68 + n)] += MainCanvas.frameDelta * MainCanvas.scratchInts[(76 + n)] * 4096L / 1000L;
							if(MainCanvas.scratchInts[(68 + n)] >= MainCanvas.scratchInts[(11)] * 4096)
							{
								MainCanvas.scratchInts[(68 + n)] = MainCanvas.scratchInts[(11)] * 4096;
								MainCanvas.scratchInts[(60 + n)] = 1;
								++MainCanvas.scratchInts[(42)];
							}
						}
						else ++MainCanvas.scratchInts[(42)];
					// When every item has landed, the flags are reset for the second fall and one
					// item of the answer kind is removed.
					if(MainCanvas.scratchInts[(42)] >= MainCanvas.scratchInts[(29)])
					{
						for(int n = 0; n < MainCanvas.scratchInts[(29)]; ++n)
							MainCanvas.scratchInts[(60 + n)] = 0;
						// remove one item of the answer kind
						if(MainCanvas.scratchInts[(84 + MainCanvas.scratchInts[(45)])] > 1)
						{
							// With more than one item of the answer kind, only the count drops.
							// The last item slot goes away, as all items sit at the same height.
							--MainCanvas.scratchInts[(29)];
							--MainCanvas.scratchInts[(84 + MainCanvas.scratchInts[(45)])];
						}
						else
						{
							// A single item removes the whole kind, shifting the later kinds'
							// counts, palettes and shapes down one place.
							--MainCanvas.scratchInts[(29)];
							--MainCanvas.scratchInts[(43)];
							for(int n = MainCanvas.scratchInts[(45)];
								 n < MainCanvas.scratchInts[(43)]; ++n)
							{
								MainCanvas.scratchInts[(84 + n)] = MainCanvas.scratchInts[(84 + n + 1)];
								MainCanvas.scratchInts[(100 + n)] = MainCanvas.scratchInts[(100 + n + 1)];
								MainCanvas.scratchInts[(92 + n)] = MainCanvas.scratchInts[(92 + n + 1)];
							}
						}
						MainCanvas.subState = 5;
					}
				}
				break;
				case 5:
				{
					MainCanvas.scratchInts[(42)] = 0;
					// The remaining items fall from the first stop to y slot 20 the same way, and
					// choosing starts when all have landed.
					for(int n = 0; n < MainCanvas.scratchInts[(29)]; ++n)
						if(MainCanvas.scratchInts[(60 + n)] == 0)
						{
							MainCanvas.scratchInts[(68 + n)] += MainCanvas.frameDelta * MainCanvas.scratchInts[(76 + n)] * 4096L / 1000L;
							if(MainCanvas.scratchInts[(68 + n)] >= MainCanvas.scratchInts[(20)] * 4096)
							{
								MainCanvas.scratchInts[(68 + n)] = MainCanvas.scratchInts[(20)] * 4096;
								MainCanvas.scratchInts[(60 + n)] = 1;
								++MainCanvas.scratchInts[(42)];
							}
						}
						else ++MainCanvas.scratchInts[(42)];
					if(MainCanvas.scratchInts[(42)] >= MainCanvas.scratchInts[(29)])
					{
						MainCanvas.scratchInts[(1)] = 0;
						MainCanvas.answerTime = 0;
						MainCanvas.subState = 6;
					}
				}
				break;
				case 6:
				{
					if((MainCanvas.keysDown | MainCanvas.keysRepeated) != 0)
					{
						int sound = 12;
						// Mask 0x10040 moves right through the options and 0x8010 moves left,
						// wrapping at both ends. 0x40020 compares the cursor with slot 54.
						if((MainCanvas.keysDown & 0x10040) != 0)
						{
							sound = 11;
							if(++MainCanvas.scratchInts[(52)] >= MainCanvas.scratchInts[(39)])
								MainCanvas.scratchInts[(52)] = 0;
						}
						else if((MainCanvas.keysDown & 0x8010) != 0)
						{
							sound = 11;
							if(--MainCanvas.scratchInts[(52)] < 0)
								MainCanvas.scratchInts[(52)] = MainCanvas.scratchInts[(39)] - 1;
						}
						else if((MainCanvas.keysDown & 0x40020) != 0)
						{
							sound = -1;
							if(MainCanvas.scratchInts[(52)] == MainCanvas.scratchInts[(54)])
							{
								MainCanvas.registerAnswer(true);
								MainCanvas.subState = 7;
							}
							else
							{
								MainCanvas.registerAnswer(false);
								MainCanvas.subState = 8;
							}
						}
						if(MainCanvas.cheatMode) MainCanvas.handleCheatKeys(7);
						// Unlike the other puzzles, this sound check does not look at
						// softKeyPressed.
						if(MainCanvas.timeLimit - MainCanvas.elapsedMs / 1000 > 15 && sound == 12) MainCanvas.playSound(sound);
					}
				}
				break;
				case 11:
				{
					// The items hang at the start height for the entry's wait, then fall.
					if(MainCanvas.scratchInts[(1)] < MainCanvas.scratchInts[(40)])
						MainCanvas.scratchInts[(1)] += MainCanvas.frameDelta;
					else
					{
						MainCanvas.scratchInts[(1)] = 0;
						MainCanvas.subState = 4;
					}
				}
			}
		}
		if(phase != 2) return;
		MainCanvas.drawTitleBar(MainCanvas.graphics, MainCanvas.textTable[(5)]);
		MainCanvas.drawTimer();
		if(MainCanvas.frameSubState == 2 || MainCanvas.frameSubState == 1 || MainCanvas.frameSubState == 0)
		{
			if(MainCanvas.frameSubState == 1)
				MainCanvas.drawMessageBox();
			else if(MainCanvas.frameSubState == 0)
				MainCanvas.updateHelp(false);
			else MainCanvas.drawCountdown(MainCanvas.timerLeft);
		}
		else
		{
			MainCanvas.graphics.setColor(10721872);
			MainCanvas.graphics.fillRect(0, MainCanvas.scratchInts[(28)] - 2, 128, MainCanvas.scratchInts[(15)] + 4);
			// The row width is count * 13 plus count - 1 one-px gaps. Three items span 41 px and
			// start at (128 - 41) / 2 = 43.
			MainCanvas.scratchInts[(34)] = (MainCanvas.scratchInts[(29)] - 1) * 1 + MainCanvas.scratchInts[(29)] * MainCanvas.scratchInts[(14)];
			MainCanvas.scratchInts[(37)] = (128 - MainCanvas.scratchInts[(34)]) / 2;
			// The slide-out moves right by slot 55 - 1; in other states the row sits 1 - slot 55
			// to the left, which is 0 once the slide-in ends.
			if(MainCanvas.frameSubState == 10) MainCanvas.scratchInts[(37)] += MainCanvas.scratchInts[(55)] - 1;
			else MainCanvas.scratchInts[(37)] += 1 - MainCanvas.scratchInts[(55)];
			int slot = 0;
			for(int group = 0; group < MainCanvas.scratchInts[(43)]; ++group)
			{
				int count = MainCanvas.scratchInts[(84 + group)];
				int palette = MainCanvas.scratchInts[(100 + group)];
				int shape = MainCanvas.scratchInts[(92 + group)];
				MainCanvas.spritesScreen[(1)].setPalette(palette);
				MainCanvas.scratchInts[(33)] = shape;
				for(int n = 0; n < count; ++n)
				{
					MainCanvas.scratchInts[(35)] = MainCanvas.scratchInts[(37)] + (MainCanvas.scratchInts[(14)] + 1) * slot;
					MainCanvas.scratchInts[(36)] = MainCanvas.scratchInts[(68 + slot)] / 4096;
					// While items hang or fall above y 32, frame 0 is drawn at y 32 under each
					// one.
					if((MainCanvas.frameSubState == 11 || MainCanvas.frameSubState == 4) && MainCanvas.scratchInts[(36)] < MainCanvas.scratchInts[(25)])
					{
						MainCanvas.scratchInts[(24)] = MainCanvas.scratchInts[(35)] + MainCanvas.scratchInts[(16)] - MainCanvas.scratchInts[(26)];
						MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, 0, MainCanvas.scratchInts[(24)], MainCanvas.scratchInts[(25)], 0, 0, 0);
					}
					MainCanvas.spritesScreen[(1)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(33)], MainCanvas.scratchInts[(35)], MainCanvas.scratchInts[(36)], 0, 0, 0);
					++slot;
				}
			}
			if(MainCanvas.frameSubState != 2)
			{
				MainCanvas.graphics.setColor(8480652);
				MainCanvas.graphics.fillRect(0, MainCanvas.scratchInts[(11)], 128, MainCanvas.scratchInts[(9)]);
				// Frame 1 is drawn once per original item spot, including the spot of the removed
				// item.
				MainCanvas.scratchInts[(34)] = (MainCanvas.scratchInts[(30)] - 1) * 1 + MainCanvas.scratchInts[(30)] * MainCanvas.scratchInts[(14)];
				MainCanvas.scratchInts[(38)] = (128 - MainCanvas.scratchInts[(34)]) / 2;
				MainCanvas.scratchInts[(13)] = MainCanvas.scratchInts[(11)] + (MainCanvas.scratchInts[(9)] - 14) / 2;
				MainCanvas.scratchInts[(12)] = MainCanvas.scratchInts[(38)] - 1 - 0;
				for(int n = 0; n < MainCanvas.scratchInts[(30)]; ++n)
				{
					MainCanvas.scratchInts[(12)] = MainCanvas.scratchInts[(38)] +
										  (MainCanvas.scratchInts[(14)] + 1) * n - 1;
					MainCanvas.spritesScreen[(0)].paintFrame(MainCanvas.graphics, 1, MainCanvas.scratchInts[(12)], MainCanvas.scratchInts[(13)], 0, 0, 0);
				}
			}
			if(MainCanvas.frameSubState == 6 || MainCanvas.frameSubState == 7 || MainCanvas.frameSubState == 8 || MainCanvas.frameSubState == 10)
			{
				// The option row is centred the same way as the items and follows only the
				// slide-out offset.
				MainCanvas.scratchInts[(34)] = (MainCanvas.scratchInts[(39)] - 1) * 1 + MainCanvas.scratchInts[(39)] * MainCanvas.scratchInts[(14)];
				MainCanvas.scratchInts[(37)] = (128 - MainCanvas.scratchInts[(34)]) / 2;
				MainCanvas.scratchInts[(37)] += MainCanvas.scratchInts[(55)] - 1;
				for(int n = 0; n < MainCanvas.scratchInts[(39)]; ++n)
				{
					MainCanvas.scratchInts[(35)] = MainCanvas.scratchInts[(37)] +
										  (MainCanvas.scratchInts[(14)] + 1) * n;
					MainCanvas.scratchInts[(36)] = MainCanvas.scratchInts[(28)];
					int option = MainCanvas.scratchInts[(122 + n)];
					int palette = option / 14;
					int shape = option % 14;
					// Outside the slide-out, the cursor option gets a highlight box and arrows
					// above and below it.
					if(MainCanvas.frameSubState != 10 && n == MainCanvas.scratchInts[(52)])
					{
						MainCanvas.graphics.setColor(4124462);
						MainCanvas.graphics.fillRect(MainCanvas.scratchInts[(35)] - 1, MainCanvas.scratchInts[(36)] - 1, MainCanvas.scratchInts[(14)] + 2, MainCanvas.scratchInts[(15)] + 2);
						MainCanvas.drawBouncing(MainCanvas.spritesCommon[(5)], 0, MainCanvas.scratchInts[(35)] + (MainCanvas.scratchInts[(14)] >> 1), MainCanvas.scratchInts[(36)] + MainCanvas.scratchInts[(15)] + 1 + 8 + 1, 0, 2, 8);
						MainCanvas.drawBouncing(MainCanvas.spritesCommon[(5)], 1, MainCanvas.scratchInts[(35)] + (MainCanvas.scratchInts[(14)] >> 1), MainCanvas.scratchInts[(36)] - 1 - 8 - 1, 0, -2, 8);
					}
					MainCanvas.spritesScreen[(1)].setPalette(palette);
					MainCanvas.scratchInts[(33)] = shape;
					MainCanvas.spritesScreen[(1)].paintFrame(MainCanvas.graphics, MainCanvas.scratchInts[(33)], MainCanvas.scratchInts[(35)], MainCanvas.scratchInts[(36)], 0, 0, 0);
				}
				if(MainCanvas.frameSubState == 6)
				{
					// While choosing, side arrows at x 7 and 120 bounce at the option row's
					// height.
					int arrowY = MainCanvas.scratchInts[(36)] + MainCanvas.scratchInts[(16)];
					MainCanvas.drawBouncing(MainCanvas.spritesCommon[(5)], 2, 120, arrowY, -2, 0, 8);
					MainCanvas.drawBouncing(MainCanvas.spritesCommon[(5)], 3, 7, arrowY, 2, 0, 8);
				}
			}
			MainCanvas.spritesCommon[(1)].setPalette(1);
			MainCanvas.spritesCommon[(1)].drawString(MainCanvas.graphics, MainCanvas.textTable[(77)], 64, 15, 33);
		}
		if(MainCanvas.modeType != 0 || MainCanvas.frameSubState > 0) MainCanvas.drawLevelIndicator();
		if(MainCanvas.frameSubState == 7)
			MainCanvas.drawStreakInfo(true);
		else if(MainCanvas.frameSubState == 8) MainCanvas.drawStreakInfo(false);
	}
}
