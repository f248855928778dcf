/*
 * Draws a chessboard and its pieces from a ChessGame model, which supplies piece letters, square
 * indices with board flipping, and highlight state. The view is one square taller than the board:
 * the board fills the lower eight rows, and pieces are drawn taller than a square so they reach
 * into the row above. Construction loads the board image and cuts both six-piece sprite sheets
 * into per-letter bitmaps. onMeasure fixes the size and calls updateSizes, which sets squareSize
 * and the rectangles onDraw relies on.
 */
package org.garlavo.checkmate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

import org.garlavo.baseproject.BaseApplication;

public class ChessBoardView extends View {
    private Bitmap boardBitmap;
    /**
     * Keyed by piece letters, uppercase for white and lowercase for black, matching what
     * ChessGame.pieceAt returns.
     */
    private HashMap<String, Bitmap> pieceBitmaps = new HashMap<String, Bitmap>();
    private Paint moveHighlightPaint = new Paint();
    private Paint checkPaint = new Paint();
    private Paint bitmapPaint = new Paint();
    private Rect boardRect = new Rect(0, 0, 0, 0);
    private RectF highlightRect = new RectF(0, 0, 0, 0);
    private Rect pieceRect = new Rect(0, 0, 0, 0);
    /**
     * Width of one square in pixels, one eighth of the measured width.
     */
    public float squareSize;
    public ChessGame chessModel;
    
    public ChessBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChessBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPadding(0, 0, 0, 0);
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setColor(Color.argb(0xAC, 0xCC, 0x00, 0x00));
        checkPaint.setAntiAlias(true);
        checkPaint.setFilterBitmap(true);
        checkPaint.setDither(true);
        moveHighlightPaint.setStyle(Paint.Style.STROKE);
        moveHighlightPaint.setColor(Color.argb(0xAC, 0x00, 0xCC, 0x00));
        moveHighlightPaint.setAntiAlias(true);
        moveHighlightPaint.setFilterBitmap(true);
        moveHighlightPaint.setDither(true);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        try {
			// In the layout editor a fresh game model is attached so the preview shows pieces.
			if (isInEditMode()) {
				setChessBoardModel(new ChessGame(
					new ChessGame.GameSession(1, true, "active")
				));
			}
	        boardBitmap = loadBitmap(R.drawable.pieceset_0_480_chessboard);
			Bitmap pieces = loadBitmap(R.drawable.pieceset_0_480_pieces_white);
			// Each sheet holds six equal cells in the order K, Q, B, N, R, P, and the black sheet
			// is cut with the white sheet's cell size; e.g. a 480-pixel-wide sheet gives 80-pixel
			// cells.
			int pieceWidth = (int) Math.ceil(pieces.getWidth() / 6f);
			int pieceHeight = pieces.getHeight();
			pieceBitmaps.put("K", cropPiece(R.drawable.pieceset_0_480_pieces_white, pieceWidth * 0, 0, pieceWidth, pieceHeight));
			pieceBitmaps.put("Q", cropPiece(R.drawable.pieceset_0_480_pieces_white, pieceWidth * 1, 0, pieceWidth, pieceHeight));
			pieceBitmaps.put("B", cropPiece(R.drawable.pieceset_0_480_pieces_white, pieceWidth * 2, 0, pieceWidth, pieceHeight));
			pieceBitmaps.put("N", cropPiece(R.drawable.pieceset_0_480_pieces_white, pieceWidth * 3, 0, pieceWidth, pieceHeight));
			pieceBitmaps.put("R", cropPiece(R.drawable.pieceset_0_480_pieces_white, pieceWidth * 4, 0, pieceWidth, pieceHeight));
			pieceBitmaps.put("P", cropPiece(R.drawable.pieceset_0_480_pieces_white, pieceWidth * 5, 0, pieceWidth, pieceHeight));
			pieceBitmaps.put("k", cropPiece(R.drawable.pieceset_0_480_pieces_black, pieceWidth * 0, 0, pieceWidth, pieceHeight));
			pieceBitmaps.put("q", cropPiece(R.drawable.pieceset_0_480_pieces_black, pieceWidth * 1, 0, pieceWidth, pieceHeight));
			pieceBitmaps.put("b", cropPiece(R.drawable.pieceset_0_480_pieces_black, pieceWidth * 2, 0, pieceWidth, pieceHeight));
			pieceBitmaps.put("n", cropPiece(R.drawable.pieceset_0_480_pieces_black, pieceWidth * 3, 0, pieceWidth, pieceHeight));
			pieceBitmaps.put("r", cropPiece(R.drawable.pieceset_0_480_pieces_black, pieceWidth * 4, 0, pieceWidth, pieceHeight));
			pieceBitmaps.put("p", cropPiece(R.drawable.pieceset_0_480_pieces_black, pieceWidth * 5, 0, pieceWidth, pieceHeight));
        } catch (Exception ex) {
        	// A failed load is only printed, leaving the board bitmap or some pieces unset.
        	ex.printStackTrace();
        }
		invalidate();
    }

    private Bitmap loadBitmap(int resId) {
    	BitmapFactory.Options opts = new BitmapFactory.Options();
    	opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	opts.inSampleSize = 1;
    	opts.inScaled = false;
    	return BitmapFactory.decodeResource(getResources(), resId, opts);
    }
    
    private Bitmap cropPiece(int resId, int x, int y, int w, int h) {
    	// The whole sheet is decoded for every crop, and only the requested cell is copied into a
    	// new bitmap of the cell's size.
    	Bitmap original = loadBitmap(resId);
    	Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvasTemp = new Canvas(bmp);
		canvasTemp.drawBitmap(original, new Rect(x, y, x + w, y + h), new Rect(0, 0, w, h), new Paint());
		return bmp;
    }
    
    private void updateSizes(int w, int h) {
    	float dim = w / 8f;
    	try {
    		squareSize = dim;
        	// Outline width for both highlight paints is the scaled smallest width times the
        	// style's stroke scale, both obtained from BaseApplication.
        	int n = (int) (BaseApplication.getSmallestWidthScaled(getContext()) * BaseApplication.getStyleAttributes(getContext()).strokeScale);
            checkPaint.setStrokeWidth(n);
            moveHighlightPaint.setStrokeWidth(n);
            // One-square rectangle at the origin; onDraw moves it to each square with offsetTo.
            highlightRect.left = 0;
            highlightRect.top = 0;
            highlightRect.right = dim;
            highlightRect.bottom = dim;
            boardRect.left = 0;
            // The board starts one square down, leaving the top row free for the overhanging tops
            // of rank 8 pieces.
            boardRect.top = (int) dim;
            boardRect.right = w;
            boardRect.bottom = h;
            pieceRect.left = 0;
            pieceRect.top = 0;
            pieceRect.right = (int) dim;
            // Pieces are about 1.83 squares tall and are placed one square above their own square,
            // so their bottom sits 5/6 of the way down it. E.g. dim 60 gives height ceil(120 - 10)
            // = 110, spanning top - 60 to top + 50.
            pieceRect.bottom = (int) Math.ceil(dim + dim - (dim / 6f));
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }

    @Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		try {
			canvas.drawBitmap(boardBitmap, null, boardRect, bitmapPaint);
	        if (chessModel != null) {
		        // Status 101 means white to move in check, and a mated white king also counts, so
		        // the mated king keeps its red outline.
		        boolean isWhiteChecked = chessModel.getStatus() == 101 || chessModel.isBlackWinner();
		        boolean isBlackChecked = chessModel.getStatus() == 102 || chessModel.isWhiteWinner();
		        // Ranks run from 8 down to 1, so pieces on lower rows, drawn later, cover the tall
		        // tops of pieces behind them. Loop values are screen coordinates, and squareIndex
		        // and pieceAt apply the flip.
		        for (int y = 8; y >= 1; y--) {
		        	for (int x = 1; x <= 8; x++) {
		        		float dim = squareSize;
		        		int left = (int) (dim * (x - 1));
		        		// Rank 8 sits one square below the top edge and rank 1 at 8 * dim; e.g.
		        		// with dim 60, y 8 gives top 60 and y 1 gives top 480.
		        		int top = (int) (dim + (dim * (8 - y)));
		    	        int posIndex = chessModel.squareIndex(x, y);
		    	        String piece = chessModel.pieceAt(x, y);
		    	        if (chessModel.showSelection && chessModel.selected == posIndex) {
				        	highlightRect.offsetTo(left, top);
				        	canvas.drawRect(highlightRect, checkPaint);
				        }
				        // While dragging, legal targets and the start square are outlined green,
				        // and the selected square red if it is neither. Otherwise the last move's
				        // two squares are outlined green.
				        if (chessModel.draggedPiece != null) {
				        	if (chessModel.isLegalTarget(x, y) || chessModel.origin == posIndex) {
					        	highlightRect.offsetTo(left, top);
					            canvas.drawRect(highlightRect, moveHighlightPaint);
							} else if (chessModel.selected == posIndex) {
			                	highlightRect.offsetTo(left, top);
			    	            canvas.drawRect(highlightRect, checkPaint);
			                }
				        } else if (chessModel.lastFrom != -1 && chessModel.lastTo != -1) {
				            if (chessModel.lastFrom == posIndex || chessModel.lastTo == posIndex) {
					        	highlightRect.offsetTo(left, top);
					            canvas.drawRect(highlightRect, moveHighlightPaint);
				            }
			            }
				        if (piece != null) {
				        	if (piece.equals("K") && isWhiteChecked || piece.equals("k") && isBlackChecked) {
					        	highlightRect.offsetTo(left, top);
					            canvas.drawRect(highlightRect, checkPaint);
				            }
				            Bitmap bitmap = pieceBitmaps.get(piece);
					    	// The piece on the drag's start square is hidden, because the dragged
					    	// copy is drawn at the selected square below.
					    	if (bitmap != null && posIndex != chessModel.origin) {
					    		pieceRect.offsetTo(left, top - (int) dim);
					    		canvas.drawBitmap(bitmap, null, pieceRect, bitmapPaint);
					        }
				        }
				        if (chessModel.draggedPiece != null && posIndex == chessModel.selected) {
				        	Bitmap bitmap = pieceBitmaps.get(chessModel.draggedPiece);
				        	pieceRect.offsetTo(left, top - (int) dim);
				        	canvas.drawBitmap(bitmap, null, pieceRect, bitmapPaint);
				        }
		            }
		        }
	        }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Keeps width to height at 8:9 within the offered space. If the width exceeds 8/9 of the
        // height it is cut to that; otherwise the height becomes 9/8 of the width. E.g. 480 by 800
        // becomes 480 by 540.
        int w2 = (int) Math.ceil(0.888888889f * h);
        int h2 = (int) Math.ceil(1.125f * w);
        if (w > w2) {
        	w = w2;
        } else {
        	h = h2;
        }
        setMeasuredDimension(w, h);
        // updateSizes receives the final size, so squareSize is w / 8 and the board fills the
        // nine-row layout's lower eight rows.
        updateSizes(w, h);
        requestLayout();
        invalidate();
    }

    public void setChessBoardModel(ChessGame model) {
    	// With a null model only the board image is drawn.
    	chessModel = model;
        invalidate();
    }

}
