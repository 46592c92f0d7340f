/*
 * Keeps a pair-matching tile board: a grid of kinds in which 0 is empty, -1 is blocked and 1 to 8
 * pick a tile image. The grid is filled in groups and shuffled, then matched two cells at a time.
 * Input moves a wrapping cursor, and selectCell records a first and a second cell through
 * selectState. tryMatch needs that state to be 2 and always resets it to 0; it tests whether two
 * equal kinds join by a line with at most two turns over empty cells or past the board edge.
 * Matches clear both cells, and applyGravity and refillEmptyCells then slide the remaining tiles
 * and drop in new pairs. Geometry, cursor and selection details and the move counters are shared
 * through static fields of MainCanvas, and the grid exists only after startGrid has run.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Board {
	/**
	 * Cells cleared while MainCanvas.animActive is set, stored as (column, row); the six slots
	 * hold three removed pairs, and moveCount is the number of slots used.
	 */
	int[][] moveLog;
	int moveCount;

	int idleCounter;
	/**
	 * 0 means nothing is chosen, 1 means a first cell is held in selRow/selCol, and 2 means a
	 * target is also held in targetRow/targetCol; tryMatch acts only on 2.
	 */
	private int selectState;
	private int selRow;
	private int selCol;
	private int targetRow;
	private int targetCol;
	private int cellIndex;
	/**
	 * Starts at (3, 3), which lies inside every layout startGrid is given in this class.
	 */
	private int cursorRow;
	private int cursorCol;
	int rowCount;
	int colCount;
	/**
	 * Indexed [row][column]. 0 is an empty cell that paths may cross, -1 is a blocked cell that is
	 * never drawn and stops paths, and 1 to 8 is a tile kind used directly as an index into
	 * tileImages.
	 */
	private int[][] grid;
	private Random random;
	private int originX;
	private int originY;
	/**
	 * Pixel size of one cell: cell (row, col) is drawn at originX + col * 25, originY + row * 25.
	 */
	private final int cellWidth;
	private final int cellHeight;
	private int matchType;
	private final int kindNone;
	private final int kindHorizontal;
	private final int kindVertical;
	private final int kindCorner;
	private final int kindLong;
	private final int kindWrap;
	/**
	 * Turn points of the last two-turn path found by findLongPath: the row and column of the first
	 * turn, then the row and column of the second; -1, rowCount or colCount mark a lane just
	 * outside the board.
	 */
	int[] matchCoords;
	/**
	 * Indexed by grid value 1 to 8, so slot 0 stays unused; selectImages and hintImages hold the
	 * same kinds at the value minus 1.
	 */
	public Image[] tileImages;
	public Image[] selectImages;
	public Image[] hintImages;

	/**
	 * Image numbers 0 to 7 chosen by initTiles; a grid value v belongs to entry i when v equals
	 * tileKinds[i] + 1, because image n is shown for grid value n + 1.
	 */
	int[] tileKinds;
	/**
	 * Pairs matched per entry of tileKinds while tilesPrepared is set; tryMatch only ever counts
	 * the first three entries.
	 */
	int[] tileCounts;
	Image[] tileFrames;
	Image[] tileHighlights;

	/**
	 * 1, 2 or 3 for the tileKinds entry of the most recent counted match; 0 until one happens.
	 */
	byte lastTileKind;
	int highlightTicks;
	boolean tilesPrepared;
	/**
	 * Scratch counter reused by refillEmptyCells, first to alternate between new and copied values
	 * and then to index the next unused value; reset to 0 after each use.
	 */
	int refillCounter;
	int[] refillValues;
	/**
	 * Cycles 0 to 3 in drawSelection to alternate the hint image; pulsePhase cycles 0 to 7 in
	 * drawCursor.
	 */
	int animFrame;
	int pulsePhase;

	/**
	 * Sets default geometry but allocates no grid, so drawing, matching and cursor publishing all
	 * need startGrid first.
	 */
	public Board() {
		this.moveLog = new int[6][2];
		this.moveCount = 0;
		this.idleCounter = 0;
		this.selectState = 0;
		this.cellIndex = 0;
		this.cursorRow = 3;
		this.cursorCol = 3;
		this.rowCount = 0;
		this.colCount = 0;
		this.random = new Random();
		this.originX = 10;
		this.originY = 10;
		this.cellWidth = 25;
		this.cellHeight = 25;
		this.kindNone = 0;
		this.kindHorizontal = 1;
		this.kindVertical = 2;
		this.kindCorner = 3;
		this.kindLong = 4;
		this.kindWrap = 5;
		this.matchCoords = new int[4];
		this.tileImages = new Image[9];
		this.selectImages = new Image[9];
		this.hintImages = new Image[9];
		this.lastTileKind = 0;
		this.highlightTicks = 0;
		this.tilesPrepared = false;
		this.refillCounter = 0;
		this.animFrame = 0;
		this.pulsePhase = 0;
		try {
			// loadResources has an empty body, so this catch is not reached.
			this.loadResources();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * tryMatch reads entries up to index 2, so count should be at least 3 before tilesPrepared
	 * takes effect; kinds after the third may repeat.
	 */
	public void initTiles(final int count) {
		this.tilesPrepared = true;
		this.tileCounts = new int[count];
		this.tileKinds = new int[count];
		this.tileFrames = new Image[count];
		this.tileHighlights = new Image[count];
		for (int i = 0; i < count; ++i) {
			// Math.abs of nextInt() % 8 gives 0 to 7, the image numbers of the grid0_ and grid1_
			// files.
			this.tileKinds[i] = Math.abs(this.random.nextInt() % 8);
			// the first three kinds must differ; a duplicate steps back and is rolled again
			if (i == 1) {
				if (this.tileKinds[1] == this.tileKinds[0]) {
					// After the decrement the body still reloads images for the previous index,
					// and the loop increment then brings i back so the same slot is rolled again.
					--i;
				}
			} else if (i == 2 && (this.tileKinds[2] == this.tileKinds[0] || this.tileKinds[2] == this.tileKinds[1])) {
				--i;
			}
			// A missing image leaves that slot null because the IOException is dropped.
			try {
				this.tileFrames[i] = Image
						.createImage("/grid0_" + this.tileKinds[i] + ".png");
				this.tileHighlights[i] = Image
						.createImage("/grid1_" + this.tileKinds[i] + ".png");
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Geometry is copied into MainCanvas, and initCards gets one entry per cell, e.g. 48 for 8 rows
	 * by 6 columns.
	 */
	public void startGrid(int x, int y, int rows, int cols) {
		this.rowCount = rows;
		this.colCount = cols;
		this.grid = new int[this.rowCount][this.colCount];
		this.originX = x;
		this.originY = y;
		MainCanvas.boardOffsetX = this.originX;
		MainCanvas.boardOffsetY = this.originY;
		MainCanvas.boardCols = cols;
		MainCanvas.boardRows = rows;
		MainCanvas.cardBaseX = x;
		MainCanvas.cardBaseY = y;
		MainCanvas.cardCols = cols;
		MainCanvas.initCards(rows * cols);
		// fillGrid reads grid, rowCount and colCount, so it must run after they are set.
		this.fillGrid();
	}

	/**
	 * The layout comes from MainCanvas.randomType, not from the parameter. A level outside 1..14 skips
	 * startGrid and leaves grid null.
	 */
	public Board(final int level) {
		this.moveLog = new int[6][2];
		this.moveCount = 0;
		this.idleCounter = 0;
		this.selectState = 0;
		this.cellIndex = 0;
		this.cursorRow = 3;
		this.cursorCol = 3;
		this.rowCount = 0;
		this.colCount = 0;
		this.random = new Random();
		this.originX = 10;
		this.originY = 10;
		this.cellWidth = 25;
		this.cellHeight = 25;
		this.kindNone = 0;
		this.kindHorizontal = 1;
		this.kindVertical = 2;
		this.kindCorner = 3;
		this.kindLong = 4;
		this.kindWrap = 5;
		this.matchCoords = new int[4];
		this.tileImages = new Image[9];
		this.selectImages = new Image[9];
		this.hintImages = new Image[9];
		this.lastTileKind = 0;
		this.highlightTicks = 0;
		this.tilesPrepared = false;
		this.refillCounter = 0;
		this.animFrame = 0;
		this.pulsePhase = 0;
		this.originX += MainCanvas.offsetX;
		this.originY += MainCanvas.offsetY;
		try {
			// A failed load ends this loop at once and leaves the remaining images null, but the
			// layout below still runs.
			for (int n = 0; n < 8; ++n) {
				this.tileImages[n + 1] = Image.createImage("/grid0_" + n
						+ ".png");
				this.selectImages[n] = Image.createImage("/grid1_" + n
						+ ".png");
				this.hintImages[n] = Image.createImage("/grid2_" + n + ".png");
				// The bar images are loaded only while MainCanvas.comboBar is null.
				if (MainCanvas.comboBar == null) {
					MainCanvas.comboBar = Image.createImage("/tiao1.png");
					MainCanvas.timeBar = Image.createImage("/tiao2.png");
					MainCanvas.timeBarFill = Image.createImage("/tiao3.png");
					MainCanvas.effectFlame = Image.createImage("/tiao4.png");
				}
				// Only three slot images exist, loaded on the first three passes.
				if (n < 3) {
					MainCanvas.slotImages[n] = Image.createImage("/daoju" + n + ".png");
				}
			}
		} catch (Exception ex) {
		}
		// Types 1, 3, 5 and 9 give 6 by 6 at (35, 130); types 2, 4, 6, 7, 10 and 11 give 8 by 6 at
		// (35, 105); types 8, 12, 13 and 14 give 8 by 8 at (10, 105), which is 200 pixels wide at
		// 25 per cell.
		switch (MainCanvas.randomType) {
		case 1: {
			this.startGrid(35, 130, 6, 6);
			break;
		}
		case 3: {
			this.startGrid(35, 130, 6, 6);
			break;
		}
		case 5: {
			this.startGrid(35, 130, 6, 6);
			break;
		}
		case 9: {
			this.startGrid(35, 130, 6, 6);
			break;
		}
		case 2: {
			this.startGrid(35, 105, 8, 6);
			break;
		}
		case 4: {
			this.startGrid(35, 105, 8, 6);
			break;
		}
		case 6: {
			this.startGrid(35, 105, 8, 6);
			break;
		}
		case 7: {
			this.startGrid(35, 105, 8, 6);
			break;
		}
		case 8: {
			this.startGrid(10, 105, 8, 8);
			break;
		}
		case 10: {
			this.startGrid(35, 105, 8, 6);
			break;
		}
		case 11: {
			this.startGrid(35, 105, 8, 6);
			break;
		}
		case 12: {
			this.startGrid(10, 105, 8, 8);
			break;
		}
		case 13: {
			this.startGrid(10, 105, 8, 8);
			break;
		}
		case 14: {
			this.startGrid(10, 105, 8, 8);
			break;
		}
		}
	}

	/**
	 * Drops the images for grid values 1 to 6 only; values 7 and 8 and the select and hint images
	 * stay loaded.
	 */
	public void releaseTiles() {
		for (int i = 0; i < 6; ++i) {
			this.tileImages[i + 1] = null;
		}
	}

	/**
	 * Lays out kinds in runs so that each kind fills a whole group of cells, then scrambles them
	 * with swaps that keep the count of every value. With 6 rows a run is 4 cells: on 6 by 6,
	 * cells 0 to 31 get kinds 1 to 8, and cells 32 to 35, whose kind would be 9, fall back to 1,
	 * so kind 1 has 8 cells. With 8 rows a run is 8 cells: 48 cells give kinds 1 to 6 and 64 cells
	 * give kinds 1 to 8. Any other row count leaves the cells at 0 apart from the mode 3 blocks.
	 */
	private void fillGrid() {
		this.cellIndex = 0;
		for (int row = 0; row < this.grid.length; ++row) {
			for (int col = 0; col < this.grid[row].length; ++col) {
				if (this.grid.length == 6) {
					if (this.cellIndex / 4 + 1 < 9) {
						this.grid[row][col] = this.cellIndex / 4 + 1;
					} else {
						this.grid[row][col] = 1;
					}
				} else if (this.grid.length == 7) {
					if (this.cellIndex / 6 + 1 < 9) {
						this.grid[row][col] = this.cellIndex / 6 + 1;
					} else {
						this.grid[row][col] = 1;
					}
				} else if (this.grid.length == 8) {
					this.grid[row][col] = this.cellIndex / 8 + 1;
				}
				// in mode 3 the first cells become blocked (-1)
				if (MainCanvas.gameMode == 3 && this.cellIndex < MainCanvas.randomType * 2) {
					this.grid[row][col] = -1;
				}
				++this.cellIndex;
			}
		}
		this.cellIndex = 0;
		// Ten passes, each swapping every cell with a random cell; a swap only exchanges values,
		// so the number of cells of each kind is unchanged.
		for (int times = 0; times < 10; ++times) {
			for (int row = 0; row < this.grid.length; ++row) {
				for (int col = 0; col < this.grid[row].length; ++col) {
					final int ri = Math.abs(this.random.nextInt()
							% this.rowCount);
					final int ci = Math.abs(this.random.nextInt()
							% this.colCount);
					if (ri != row || ci != col) {
						final int tmp = this.grid[row][col];
						this.grid[row][col] = this.grid[ri][ci];
						this.grid[ri][ci] = tmp;
					}
				}
			}
		}
	}

	/**
	 * Rearranges the remaining tiles among occupied cells. A swap happens only when both cells are
	 * non-zero, so empty cells stay empty, while blocked -1 cells count as occupied and can move.
	 * Any half-made selection is dropped first.
	 */
	public void shuffleCells() {
		this.selectState = 0;
		for (int times = 0; times < 10; ++times) {
			for (int row = 0; row < this.grid.length; ++row) {
				for (int col = 0; col < this.grid[row].length; ++col) {
					final int ri = Math.abs(this.random.nextInt()
							% this.rowCount);
					final int ci = Math.abs(this.random.nextInt()
							% this.colCount);
					if (this.grid[row][col] != 0 && this.grid[ri][ci] != 0) {
						final int tmp = this.grid[row][col];
						this.grid[row][col] = this.grid[ri][ci];
						this.grid[ri][ci] = tmp;
					}
				}
			}
		}
	}

	/**
	 * Mutates arr in place and returns the same array. Only indices 0 to 9 take part, so arr needs
	 * at least 10 entries, entries from index 10 on stay where they are, and zero entries never
	 * move.
	 */
	public int[] shuffleArray(int[] arr) {
		for (int times = 0; times < 10; ++times) {
			for (int col = 0; col < 10; ++col) {
				final int ri = Math.abs(this.random.nextInt() % 10);
				if (arr[col] != 0 && arr[ri] != 0) {
					final int tmp = arr[col];
					arr[col] = arr[ri];
					arr[ri] = tmp;
				}
			}
		}
		return arr;
	}

	// refills empty cells with random pairs once the move counter reaches 5, 6 or 7
	public void refillEmptyCells() {
		// Each block resets totalMoves to 0 at its end, so the later tests fail and at most one
		// block runs per call; at 30, for example, only the 10-value block runs.
		if (MainCanvas.totalMoves % 5 == 0 && MainCanvas.totalMoves != 0) {
			this.refillCounter = 0;
			// Values come in equal pairs: positions 0, 2, 4 and so on get a random kind 1 to 8,
			// and the next position copies it, giving for example 3, 3, 7, 7 before the shuffle.
			this.refillValues = new int[10];
			for (int i = 0; i < this.refillValues.length; ++i) {
				++this.refillCounter;
				if (this.refillCounter % 2 != 0) {
					this.refillValues[i] = Math.abs(this.random.nextInt() % 8) + 1;
				} else {
					this.refillValues[i] = this.refillValues[i - 1];
				}
			}
			this.refillValues = this.shuffleArray(this.refillValues);
			this.refillCounter = 0;
			// Empty cells are filled in row-major order from the shuffled list. Blocked -1 cells
			// are skipped, and when fewer cells are empty than there are values, the leftover
			// values go unused.
			for (int row = 0; row < this.grid.length; ++row) {
				for (int col = 0; col < this.grid[row].length; ++col) {
					if (this.grid[row][col] == 0) {
						++this.refillCounter;
						this.grid[row][col] = this.refillValues[this.refillCounter - 1];
					}
				}
			}
			this.refillCounter = 0;
			MainCanvas.totalMoves = 0;
		}
		if (MainCanvas.totalMoves % 6 == 0 && MainCanvas.totalMoves != 0) {
			this.refillCounter = 0;
			this.refillValues = new int[12];
			for (int i = 0; i < this.refillValues.length; ++i) {
				++this.refillCounter;
				if (this.refillCounter % 2 != 0) {
					this.refillValues[i] = Math.abs(this.random.nextInt() % 8) + 1;
				} else {
					this.refillValues[i] = this.refillValues[i - 1];
				}
			}
			this.refillValues = this.shuffleArray(this.refillValues);
			this.refillCounter = 0;
			for (int row = 0; row < this.grid.length; ++row) {
				for (int col = 0; col < this.grid[row].length; ++col) {
					if (this.grid[row][col] == 0) {
						++this.refillCounter;
						this.grid[row][col] = this.refillValues[this.refillCounter - 1];
					}
				}
			}
			this.refillCounter = 0;
			MainCanvas.totalMoves = 0;
		}
		if (MainCanvas.totalMoves % 7 == 0 && MainCanvas.totalMoves != 0) {
			this.refillCounter = 0;
			this.refillValues = new int[14];
			for (int i = 0; i < this.refillValues.length; ++i) {
				++this.refillCounter;
				if (this.refillCounter % 2 != 0) {
					this.refillValues[i] = Math.abs(this.random.nextInt() % 8) + 1;
				} else {
					this.refillValues[i] = this.refillValues[i - 1];
				}
			}
			this.refillValues = this.shuffleArray(this.refillValues);
			this.refillCounter = 0;
			for (int row = 0; row < this.grid.length; ++row) {
				for (int col = 0; col < this.grid[row].length; ++col) {
					if (this.grid[row][col] == 0) {
						++this.refillCounter;
						this.grid[row][col] = this.refillValues[this.refillCounter - 1];
					}
				}
			}
			this.refillCounter = 0;
			MainCanvas.totalMoves = 0;
		}
	}

	// slides remaining tiles toward one side depending on the level style; some styles refill first
	public void applyGravity(final int style) {
		// Styles 9 to 12 refill and then fall through to 5 to 8. Style 5 pulls tiles toward column 0
		// within each row, 6 toward the last column, 7 toward row 0 within each column, and 8 toward
		// the last row. Blocked -1 cells count as occupied and slide like tiles.
		switch (style) {
		// Styles 3 and 4 only refill and slide nothing.
		case 3:
		case 4: {
			this.refillEmptyCells();
			break;
		}
		case 9: {
			this.refillEmptyCells();
		}
		case 5: {
			// One left-to-right pass compacts the row: [0, 3, 0, 5] becomes [3, 0, 0, 5] and then
			// [3, 5, 0, 0]. Setting next to the row length ends the inner search after the first
			// tile is pulled.
			for (int row = 0; row < this.grid.length; ++row) {
				for (int col = 0; col < this.grid[row].length; ++col) {
					if (this.grid[row][col] == 0) {
						for (int next = col + 1; next < this.grid[row].length; ++next) {
							if (this.grid[row][next] != 0) {
								this.grid[row][col] = this.grid[row][next];
								this.grid[row][next] = 0;
								next = this.grid[row].length;
							}
						}
					}
				}
			}
			break;
		}
		case 10: {
			this.refillEmptyCells();
		}
		case 6: {
			for (int row = this.grid.length - 1; row >= 0; --row) {
				for (int col = this.grid[row].length - 1; col >= 0; --col) {
					if (this.grid[row][col] == 0) {
						for (int next = col - 1; next >= 0; --next) {
							if (this.grid[row][next] != 0) {
								this.grid[row][col] = this.grid[row][next];
								this.grid[row][next] = 0;
								// Setting next to 0 lets the decrement end the search after one
								// pull.
								next = 0;
							}
						}
					}
				}
			}
			break;
		}
		case 11: {
			this.refillEmptyCells();
		}
		case 7: {
			for (int row = 0; row < this.grid.length; ++row) {
				for (int col = 0; col < this.grid[row].length; ++col) {
					if (this.grid[row][col] == 0) {
						for (int next = row + 1; next < this.grid.length; ++next) {
							if (this.grid[next][col] != 0) {
								this.grid[row][col] = this.grid[next][col];
								this.grid[next][col] = 0;
								// Setting next to length - 1 lets the loop increment end the
								// search after one pull.
								next = this.grid.length - 1;
							}
						}
					}
				}
			}
			break;
		}
		case 12: {
			this.refillEmptyCells();
		}
		case 8: {
			for (int row = this.grid.length - 1; row >= 0; --row) {
				for (int col = this.grid[row].length - 1; col >= 0; --col) {
					if (this.grid[row][col] == 0) {
						for (int next = row - 1; next >= 0; --next) {
							if (this.grid[next][col] != 0) {
								this.grid[row][col] = this.grid[next][col];
								this.grid[next][col] = 0;
								next = 0;
							}
						}
					}
				}
			}
			break;
		}
		// Rows in the top half pull tiles toward column 0, and the remaining rows pull toward the
		// last column, with no refill; with 8 rows, rows 0 to 3 go left and rows 4 to 7 go right.
		case 13: {
			for (int row = 0; row < this.grid.length / 2; ++row) {
				for (int col = 0; col < this.grid[row].length; ++col) {
					if (this.grid[row][col] == 0) {
						for (int next = col + 1; next < this.grid[row].length; ++next) {
							if (this.grid[row][next] != 0) {
								this.grid[row][col] = this.grid[row][next];
								this.grid[row][next] = 0;
								next = this.grid[row].length;
							}
						}
					}
				}
			}
			for (int row = this.grid.length - 1; row >= this.grid.length / 2; --row) {
				for (int col = this.grid[row].length - 1; col >= 0; --col) {
					if (this.grid[row][col] == 0) {
						for (int next = col - 1; next >= 0; --next) {
							if (this.grid[row][next] != 0) {
								this.grid[row][col] = this.grid[row][next];
								this.grid[row][next] = 0;
								next = 0;
							}
						}
					}
				}
			}
			break;
		}
		// After a refill, columns in the left half pull tiles up toward row 0, and the remaining
		// columns pull down toward the last row; with 6 columns, columns 0 to 2 go up and columns
		// 3 to 5 go down.
		case 14: {
			this.refillEmptyCells();
			for (int row = 0; row < this.grid.length; ++row) {
				for (int col = 0; col < this.grid[row].length / 2; ++col) {
					if (this.grid[row][col] == 0) {
						for (int next = row + 1; next < this.grid.length; ++next) {
							if (this.grid[next][col] != 0) {
								this.grid[row][col] = this.grid[next][col];
								this.grid[next][col] = 0;
								next = this.grid.length - 1;
							}
						}
					}
				}
			}
			for (int row = this.grid.length - 1; row >= 0; --row) {
				for (int col = this.grid[row].length - 1; col >= this.grid[row].length / 2; --col) {
					if (this.grid[row][col] == 0) {
						for (int next = row - 1; next >= 0; --next) {
							if (this.grid[next][col] != 0) {
								this.grid[row][col] = this.grid[next][col];
								this.grid[next][col] = 0;
								next = 0;
							}
						}
					}
				}
			}
			break;
		}
		}
	}

	/**
	 * Each tile is drawn anchored at its cell's top-left corner (20 is Graphics.TOP |
	 * Graphics.LEFT); empty and blocked cells draw nothing.
	 */
	public void drawTiles(Graphics g) {
		for (int y = 0; y < this.grid.length; ++y) {
			for (int x = 0; x < this.grid[y].length; ++x) {
				if (this.grid[y][x] != 0 && this.grid[y][x] != -1) {
					g.drawImage(this.tileImages[this.grid[y][x]], this.originX + x * this.cellWidth, this.originY + y * this.cellHeight, 20);
				}
			}
		}
	}

	/**
	 * x is a column and y is a row; tileIdx is a grid value 1 to 8, read at index tileIdx - 1, and
	 * the frame is drawn 2 pixels up and left of the cell. With hint set, animFrame advances
	 * before use through 1, 2, 3, 0, so two calls draw the select image and the next two draw the
	 * hint image.
	 */
	public void drawSelection(Graphics g, int tileIdx, final int x, final int y, boolean hint) {
		if (tileIdx != 0) {
			g.drawImage(this.selectImages[tileIdx - 1], this.originX + x * this.cellWidth - 2, this.originY + y * this.cellHeight - 2, 20);
		}
		if (hint) {
			if (this.animFrame < 3) {
				++this.animFrame;
			} else {
				this.animFrame = 0;
			}
			if (this.animFrame < 2) {
				g.drawImage(this.selectImages[tileIdx - 1], this.originX + x * this.cellWidth - 2, this.originY + y * this.cellHeight - 2, 20);
			} else {
				g.drawImage(this.hintImages[tileIdx - 1], this.originX + x * this.cellWidth - 2, this.originY + y * this.cellHeight - 2, 20);
			}
		}
	}

	/**
	 * Returns true when no cell holds a tile, so a board left with only blocked -1 cells counts as
	 * cleared.
	 */
	public boolean isEmpty() {
		for (int row = 0; row < this.grid.length; ++row) {
			for (int col = 0; col < this.grid[row].length; ++col) {
				if (this.grid[row][col] != 0 && this.grid[row][col] != -1) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * pulsePhase advances before use, cycling 1 to 7 and then 0, and the phases pair up so the
	 * frame swells and shrinks. At 3 and 4 the inner rectangle starts 1 pixel inside the cell and
	 * is 24 wide. Each step outward (2/5, 1/6, 0/7) moves it 1 pixel up and left and makes it 2
	 * pixels wider, up to 30, and two more rectangles sit 1 and 2 pixels outside it.
	 */
	public void drawCursor(Graphics g) {
		if (this.pulsePhase < 7) {
			++this.pulsePhase;
		} else {
			this.pulsePhase = 0;
		}
		if (this.pulsePhase == 0 || this.pulsePhase == 7) {
			g.setColor(0, 0, 255);
			g.drawRect(this.originX + this.cursorCol * this.cellWidth - 3 + 1,
					this.originY + this.cursorRow * this.cellHeight - 3 + 1, 30, 30);
			g.setColor(3, 202, 207);
			g.drawRect(this.originX + this.cursorCol * this.cellWidth - 1 - 3 + 1,
					this.originY + this.cursorRow * this.cellHeight - 1 - 3 + 1, 32, 32);
			g.setColor(99, 2, 157);
			g.drawRect(this.originX + this.cursorCol * this.cellWidth - 2 - 3 + 1,
					this.originY + this.cursorRow * this.cellHeight - 2 - 3 + 1, 34, 34);
		} else if (this.pulsePhase == 1 || this.pulsePhase == 6) {
			g.setColor(0, 0, 255);
			g.drawRect(this.originX + this.cursorCol * this.cellWidth - 2 + 1,
					this.originY + this.cursorRow * this.cellHeight - 2 + 1, 28, 28);
			g.setColor(3, 202, 207);
			g.drawRect(this.originX + this.cursorCol * this.cellWidth - 1 - 2 + 1,
					this.originY + this.cursorRow * this.cellHeight - 1 - 2 + 1, 30, 30);
			g.setColor(99, 2, 157);
			g.drawRect(this.originX + this.cursorCol * this.cellWidth - 2 - 2 + 1,
					this.originY + this.cursorRow * this.cellHeight - 2 - 2 + 1, 32, 32);
		} else if (this.pulsePhase == 2 || this.pulsePhase == 5) {
			g.setColor(0, 0, 255);
			g.drawRect(this.originX + this.cursorCol * this.cellWidth - 1 + 1,
					this.originY + this.cursorRow * this.cellHeight - 1 + 1, 26, 26);
			g.setColor(3, 202, 207);
			g.drawRect(this.originX + this.cursorCol * this.cellWidth - 1 - 1 + 1,
					this.originY + this.cursorRow * this.cellHeight - 1 - 1 + 1, 28, 28);
			g.setColor(99, 2, 157);
			g.drawRect(this.originX + this.cursorCol * this.cellWidth - 2 - 1 + 1,
					this.originY + this.cursorRow * this.cellHeight - 2 - 1 + 1, 30, 30);
		} else if (this.pulsePhase == 3 || this.pulsePhase == 4) {
			g.setColor(0, 0, 255);
			g.drawRect(this.originX + this.cursorCol * this.cellWidth + 1,
					this.originY + this.cursorRow * this.cellHeight + 1, 24, 24);
			g.setColor(3, 202, 207);
			g.drawRect(this.originX + this.cursorCol * this.cellWidth - 1 + 1,
					this.originY + this.cursorRow * this.cellHeight - 1 + 1, 26, 26);
			g.setColor(99, 2, 157);
			g.drawRect(this.originX + this.cursorCol * this.cellWidth - 2 + 1,
					this.originY + this.cursorRow * this.cellHeight - 2 + 1, 28, 28);
		}
		g.setColor(0);
		// Publishes the cursor cell and its grid value to MainCanvas on every draw, so the cursor
		// must lie inside the grid.
		MainCanvas.targetType = this.grid[this.cursorRow][this.cursorCol];
		MainCanvas.targetX = this.cursorCol;
		MainCanvas.targetY = this.cursorRow;
		// While a first cell is held, the draw colour changes and that cell and its value are
		// published as well.
		switch (this.selectState) {
		case 1: {
			g.setColor(16711680);
			MainCanvas.cursorX = this.selCol;
			MainCanvas.cursorY = this.selRow;
			MainCanvas.selectedType = this.grid[this.selRow][this.selCol];
			break;
		}
		}
	}

	public void paintEmpty(Graphics g) {
	}

	private void drawConnector(Graphics g, final int row1, final int col1, final int row2, final int col2) {
		// Adding 12 puts the line through the middle of a 25-pixel cell.
		g.drawLine(this.originX + col1 * this.cellWidth + 12, this.originY + row1 * this.cellHeight + 12, this.originX + col2 * this.cellWidth + 12,
				this.originY + row2 * this.cellHeight + 12);
	}

	/**
	 * x is the column and y is the row; nothing bounds them, and drawCursor later reads grid at
	 * this cell.
	 */
	public void setCursor(final int x, final int y) {
		this.cursorCol = x;
		this.cursorRow = y;
	}

	/**
	 * Moving left from column 0 wraps to colCount - 1; the other three moves wrap in the same way.
	 */
	public void moveCursorLeft() {
		if (this.cursorCol > 0) {
			--this.cursorCol;
		} else {
			this.cursorCol = this.colCount - 1;
		}
	}

	public void moveCursorRight() {
		if (this.cursorCol < this.colCount - 1) {
			++this.cursorCol;
		} else {
			this.cursorCol = 0;
		}
	}

	public void moveCursorUp() {
		if (this.cursorRow > 0) {
			--this.cursorRow;
		} else {
			this.cursorRow = this.rowCount - 1;
		}
	}

	public void moveCursorDown() {
		if (this.cursorRow < this.rowCount - 1) {
			++this.cursorRow;
		} else {
			this.cursorRow = 0;
		}
	}

	public void applyFirstMove() {
		// The first matching pair in row-major scan order is removed and counted in totalMoves and
		// bombPairs. If nothing matches, the grid is left unchanged.
		for (int row1 = 0; row1 < this.grid.length; ++row1) {
			for (int col1 = 0; col1 < this.grid[row1].length; ++col1) {
				if (this.grid[row1][col1] != 0 && this.grid[row1][col1] != -1) {
					this.selRow = row1;
					this.selCol = col1;
					this.selectState = 1;
					for (int row2 = 0; row2 < this.grid.length; ++row2) {
						// Every ordered pair is tried, including empty and blocked targets, which
						// tryMatch rejects because their value differs from the chosen tile's
						// value.
						for (int col2 = 0; col2 < this.grid[row1].length; ++col2) {
							if (this.selRow == row2 && this.selCol == col2) {
								// A cell paired with itself is skipped by clearing the state
								// instead of testing it.
								this.selectState = 0;
							} else {
								this.targetRow = row2;
								this.targetCol = col2;
								this.selectState = 2;
								// tryMatch resets selectState to 0 either way, and the next
								// candidate sets it to 2 again.
								if (this.tryMatch(0)) {
									++MainCanvas.totalMoves;
									++MainCanvas.bombPairs;
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Searches in the same order as applyFirstMove but in test mode 1, so nothing is removed. A
	 * match returns the column and row of each cell followed by both values. Each failed candidate
	 * fills the array with -1, so a board that has tiles but no match yields six -1 values, while
	 * a board with no tiles returns six 0 values.
	 */
	public int[] findMatchPath() {
		final int[] array = new int[6];
		for (int row1 = 0; row1 < this.grid.length; ++row1) {
			for (int col1 = 0; col1 < this.grid[row1].length; ++col1) {
				if (this.grid[row1][col1] != 0 && this.grid[row1][col1] != -1) {
					this.selRow = row1;
					this.selCol = col1;
					this.selectState = 1;
					for (int row2 = 0; row2 < this.grid.length; ++row2) {
						for (int col2 = 0; col2 < this.grid[row1].length; ++col2) {
							if (this.selRow == row2 && this.selCol == col2) {
								this.selectState = 0;
							} else {
								this.targetRow = row2;
								this.targetCol = col2;
								this.selectState = 2;
								if (this.tryMatch(1)) {
									array[0] = this.selCol;
									array[1] = this.selRow;
									array[2] = this.targetCol;
									array[3] = this.targetRow;
									array[4] = this.grid[this.selRow][this.selCol];
									array[5] = this.grid[this.targetRow][this.targetCol];
									return array;
								}
								for (int i = 0; i < array.length; ++i) {
									array[i] = -1;
								}
							}
						}
					}
				}
			}
		}
		return array;
	}

	/**
	 * Empty and blocked cells are ignored. The first call stores the first cell, and the second
	 * stores the target unless it is the same cell, which cancels back to 0. A third call before
	 * tryMatch leaves selectState at 3, which no case handles; tryMatch then returns false and
	 * resets it.
	 */
	public void selectCell() {
		if (this.grid[this.cursorRow][this.cursorCol] == 0 || this.grid[this.cursorRow][this.cursorCol] == -1) {
			return;
		}
		++this.selectState;
		switch (this.selectState) {
		case 1: {
			this.selRow = this.cursorRow;
			this.selCol = this.cursorCol;
			break;
		}
		case 2: {
			if (this.selRow == this.cursorRow && this.selCol == this.cursorCol) {
				this.selectState = 0;
				break;
			}
			this.targetRow = this.cursorRow;
			this.targetCol = this.cursorCol;
			break;
		}
		}
	}

	/**
	 * True when both cells share a row and every cell strictly between them is 0, so adjacent
	 * cells pass with nothing checked. col2 may be -1 or colCount to test the run to an edge: with
	 * col2 = -1, columns col1 - 1 down to 0 are checked. Blocked -1 cells are non-zero and stop
	 * the line.
	 */
	private boolean isClearHorizontal(final int row1, final int col1, final int row2, final int col2) {
		if (row1 != row2) {
			return false;
		}
		if (col1 > col2) {
			for (int col3 = col1 - 1; col3 > col2; --col3) {
				if (this.grid[row1][col3] != 0) {
					return false;
				}
			}
		} else {
			for (int col3 = col2 - 1; col3 > col1; --col3) {
				if (this.grid[row1][col3] != 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Same rule along a column; row2 may be -1 or rowCount, so row2 = -1 checks rows 0 to row1 -
	 * 1.
	 */
	private boolean isClearVertical(final int row1, final int col1, final int row2, final int col2) {
		if (col1 != col2) {
			return false;
		}
		if (row2 > row1) {
			for (int row3 = row1 + 1; row3 < row2; ++row3) {
				if (this.grid[row3][col1] != 0) {
					return false;
				}
			}
		} else {
			for (int row3 = row2 + 1; row3 < row1; ++row3) {
				if (this.grid[row3][col1] != 0) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean isEmptyAt(final int row, final int col) {
		return this.grid[row][col] == 0;
	}

	// one-turn path through an empty corner cell; 3 = corner at (row1, col2), 4 = corner at (row2, col1)
	private int findCornerPath(final int row1, final int col1, final int row2, final int col2) {
		// && binds looser than &, so this reads corner empty && (both legs clear); the & evaluates
		// both legs but gives the same result.
		if (this.isEmptyAt(row1, col2)
				&& this.isClearHorizontal(row1, col1, row1, col2)
				& this.isClearVertical(row1, col2, row2, col2)) {
			return 3;
		}
		if (this.isEmptyAt(row2, col1)
				&& this.isClearVertical(row1, col1, row2, col1)
				& this.isClearHorizontal(row2, col1, row2, col2)) {
			return 4;
		}
		return 0;
	}

	// two-turn path: walks out from the first cell over empty cells, then tries edges outside the board
	private boolean findLongPath(final int row1, final int col1, final int row2, final int col2) {
		// For each empty cell reached walking up from the first cell, a one-turn path to the
		// target completes the route. matchCoords[0..1] takes the walked cell and [2..3] the
		// corner findCornerPath used. The walks then go down, left and right, and a walk that
		// fails still leaves its last cell in matchCoords[0..1].
		for (int row3 = row1 - 1; row3 >= 0
				&& this.grid[row3][col1] == 0; --row3) {
			this.matchCoords[0] = row3;
			this.matchCoords[1] = col1;
			final int type = this.findCornerPath(row3, col1, row2, col2);
			if (type != 0) {
				switch (type) {
				case 3: {
					this.matchCoords[2] = row3;
					this.matchCoords[3] = col2;
					break;
				}
				case 4: {
					this.matchCoords[2] = row2;
					this.matchCoords[3] = col1;
					break;
				}
				}
				return true;
			}
		}
		for (int row3 = row1 + 1; row3 < this.rowCount
				&& this.grid[row3][col1] == 0; ++row3) {
			this.matchCoords[0] = row3;
			this.matchCoords[1] = col1;
			final int type = this.findCornerPath(row3, col1, row2, col2);
			if (type != 0) {
				switch (type) {
				case 3: {
					this.matchCoords[2] = row3;
					this.matchCoords[3] = col2;
					break;
				}
				case 4: {
					this.matchCoords[2] = row2;
					this.matchCoords[3] = col1;
					break;
				}
				}
				return true;
			}
		}
		for (int col3 = col1 - 1; col3 >= 0
				&& this.grid[row1][col3] == 0; --col3) {
			this.matchCoords[0] = row1;
			this.matchCoords[1] = col3;
			final int type = this.findCornerPath(row1, col3, row2, col2);
			if (type != 0) {
				switch (type) {
				case 3: {
					this.matchCoords[2] = row1;
					this.matchCoords[3] = col2;
					break;
				}
				case 4: {
					this.matchCoords[2] = row2;
					this.matchCoords[3] = col3;
					break;
				}
				}
				return true;
			}
		}
		for (int col3 = col1 + 1; col3 < this.colCount
				&& this.grid[row1][col3] == 0; ++col3) {
			this.matchCoords[0] = row1;
			this.matchCoords[1] = col3;
			final int type = this.findCornerPath(row1, col3, row2, col2);
			if (type != 0) {
				switch (type) {
				case 3: {
					this.matchCoords[2] = row1;
					this.matchCoords[3] = col2;
					break;
				}
				case 4: {
					this.matchCoords[2] = row2;
					this.matchCoords[3] = col3;
					break;
				}
				}
				return true;
			}
		}
		// Without an inner route, both cells try a straight run to the same edge, first top, then
		// left, bottom and right, and the path runs in the lane outside the board. Two equal tiles
		// that are both in row 0 therefore always connect here at the latest through row -1, since
		// isClearVertical(0, c, -1, c) checks no rows.
		if (this.isClearVertical(row1, col1, -1, col1)
				& this.isClearVertical(row2, col2, -1, col2)) {
			this.matchCoords[0] = -1;
			this.matchCoords[1] = col1;
			this.matchCoords[2] = -1;
			this.matchCoords[3] = col2;
			return true;
		}
		if (this.isClearHorizontal(row1, col1, row1, -1)
				& this.isClearHorizontal(row2, col2, row2, -1)) {
			this.matchCoords[0] = row1;
			this.matchCoords[1] = -1;
			this.matchCoords[2] = row2;
			this.matchCoords[3] = -1;
			return true;
		}
		if (this.isClearVertical(row1, col1, this.rowCount, col1)
				& this.isClearVertical(row2, col2, this.rowCount, col2)) {
			this.matchCoords[0] = this.rowCount;
			this.matchCoords[1] = col1;
			this.matchCoords[2] = this.rowCount;
			this.matchCoords[3] = col2;
			return true;
		}
		if (this.isClearHorizontal(row1, col1, row1, this.colCount)
				& this.isClearHorizontal(row2, col2, row2, this.colCount)) {
			this.matchCoords[0] = row1;
			this.matchCoords[1] = this.colCount;
			this.matchCoords[2] = row2;
			this.matchCoords[3] = this.colCount;
			return true;
		}
		return false;
	}

	/**
	 * Returns 0 when the two values differ; otherwise it returns the first route found: 1 straight
	 * along a row, 2 straight along a column, 3 or 4 one turn (corner at the first cell's row or
	 * at the target's row), 5 two turns. Straight lines are tested first because they need no
	 * empty corner cell.
	 */
	private int checkMatch() {
		if (this.grid[this.selRow][this.selCol] != this.grid[this.targetRow][this.targetCol]) {
			return 0;
		}
		if (this.isClearHorizontal(this.selRow, this.selCol, this.targetRow,
				this.targetCol)) {
			return 1;
		}
		if (this.isClearVertical(this.selRow, this.selCol, this.targetRow,
				this.targetCol)) {
			return 2;
		}
		final int corner = this.findCornerPath(this.selRow, this.selCol,
				this.targetRow, this.targetCol);
		if (corner != 0) {
			return corner;
		}
		if (this.findLongPath(this.selRow, this.selCol, this.targetRow,
				this.targetCol)) {
			return 5;
		}
		return 0;
	}

	// mode 0 removes the matched pair, any other mode only tests it
	public boolean tryMatch(final int mode) {
		if (this.selectState != 2) {
			return false;
		}
		boolean matched = false;
		this.matchType = this.checkMatch();
		if (this.matchType != 0) {
			// Counting happens in any mode, so a test search in findMatchPath also raises
			// tileCounts. Value v counts for entry i when v equals tileKinds[i] + 1, so
			// tileKinds[0] = 4 counts value 5.
			if (this.tilesPrepared) {
				if (this.grid[this.selRow][this.selCol] == this.tileKinds[0] + 1) {
					++this.tileCounts[0];
					this.lastTileKind = 1;
				} else if (this.grid[this.selRow][this.selCol] == this.tileKinds[1] + 1) {
					++this.tileCounts[1];
					this.lastTileKind = 2;
				} else if (this.grid[this.selRow][this.selCol] == this.tileKinds[2] + 1) {
					++this.tileCounts[2];
					this.lastTileKind = 3;
				}
			}
			if (mode == 0) {
				this.grid[this.selRow][this.selCol] = 0;
				this.grid[this.targetRow][this.targetCol] = 0;
				// Logs both cleared cells as (column, row) and advances moveCount by 2; with six
				// slots, moveCount has to return to 0 before a fourth logged match.
				if (MainCanvas.animActive) {
					++this.moveCount;
					this.moveLog[this.moveCount - 1][0] = this.selCol;
					this.moveLog[this.moveCount - 1][1] = this.selRow;
					++this.moveCount;
					this.moveLog[this.moveCount - 1][0] = this.targetCol;
					this.moveLog[this.moveCount - 1][1] = this.targetRow;
				}
			}
			matched = true;
		}
		// Reset on every path, so each selected pair is judged only once.
		this.selectState = 0;
		return matched;
	}

	private void loadResources() throws Exception {
	}
}
