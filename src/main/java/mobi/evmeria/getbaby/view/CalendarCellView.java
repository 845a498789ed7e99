/*
 * Draws one day cell of a month grid as a fixed-size custom view. The constructor derives cell
 * size, text size and circle geometry from the screen size. onDraw paints a filled circle when the
 * cell is selected, then the day number, then status icons, dots and a note icon placed around the
 * number. drawDayNumber, drawSelectedCircle and drawDot each replace the shared paint field with a
 * fresh Paint before drawing, and the selected and today setters request a redraw.
 */
package mobi.evmeria.getbaby.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.view.View;

import com.zenlenix.utils.AppUtils;

import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.helper.IconCache;
import mobi.evmeria.getbaby.helper.ResourceCache;
import mobi.evmeria.getbaby.obj.Cell;

public class CalendarCellView extends View {

	private int cellWidth;
	private int cellHeight;
	private boolean today;// 是否为今天
	private Cell cell;// 包含当天信息。
	private float textSize; // 日期字体大小
	private boolean selected;// 当前日期是否被选择
	private Context context;
	private Paint paint;
	private boolean right;
	private boolean bottom;
	private float digitHalfWidth;
	private float circleRadius;
	private Bitmap periodIcon;

	public CalendarCellView(Context context) {
		super(context);
		this.context = context;
	}

	public CalendarCellView(Context context, Cell cell, int screenWidth, int screenHeight) {
		this(context);
		this.context = context;
		this.cell = cell;
		// One seventh of the screen width, rounded to nearest: a 480 px screen gives 480/7 =
		// 68.57, plus 0.5 truncated to 69.
		cellWidth = (int) (screenWidth / 7.0f + 0.5f);
		// On a screen 320 px high the cell height is fixed at 28 px; otherwise the cell is square.
		if (screenHeight == 320)
			cellHeight = 28;
		else
			cellHeight = cellWidth;

		textSize = 14.0f;
		// The first matching width bound wins, so a 480 px screen gives 22 and anything wider than
		// 720 gives 48.
		if (screenWidth <= 240)
			textSize = 10.0f;
		else if (screenWidth <= 320)
			textSize = 14.0f;
		else if (screenWidth <= 480)
			textSize = 22.0f;
		else if (screenWidth <= 600)
			textSize = 26.0f;
		else if (screenWidth <= 640)
			textSize = 32.0f;
		else if (screenWidth <= 720)
			textSize = 36.0f;
		else
			textSize = 48.0f;

		// 大圆圈
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		// Half the width of two digits padded with spaces, so the selection circle clears a
		// two-digit day; it is measured once, with this text size.
		circleRadius = paint.measureText(" 00 ") / 2;

		digitHalfWidth = paint.measureText("00") / 2;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored; the view is always cellWidth by cellHeight.
		super.setMeasuredDimension(cellWidth, cellHeight);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.TRANSPARENT);
		canvas.drawRect(0, 0, cellWidth, cellHeight, paint);

		drawEmptyBackground(canvas);
		// A null cell or a day of month of 0 or below gets nothing drawn after the background.
		if (cell != null && cell.getDayOfMonth() > 0) {
			drawSelectedCircle(canvas);
			drawDayNumber(canvas);
			drawIcons(canvas);
		}
	}

	private void drawDayNumber(Canvas canvas) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);

		// Selection takes precedence over today, so the number shows in white on the filled
		// circle.
		if (isChosen())
			paint.setColor(Color.WHITE);
		else if (isToday())
			paint.setColor(ResourceCache.getAppResources(context).getColor(
					R.color.actionbar_backg_color));
		else
			paint.setColor(ResourceCache.getAppResources(context).getColor(
					R.color.title_color));

		FontMetrics fontMetrics = paint.getFontMetrics();

		// The baseline is center minus descent plus half the glyph height, which centers the text
		// vertically; cellHeight / 2 is integer division, so 69 gives 34.
		canvas.drawText("" + cell.getDayOfMonth(), cellWidth / 2,
				(float) (cellHeight / 2 - fontMetrics.descent + Math
						.ceil(fontMetrics.descent - fontMetrics.ascent) / 2),
				paint);
	}

	private void drawSelectedCircle(Canvas canvas) {
		if (isChosen()) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(ResourceCache.getAppResources(context).getColor(
					R.color.actionbar_backg_color));
			paint.setStyle(Style.FILL);
			canvas.drawCircle(cellWidth / 2, cellHeight / 2, circleRadius,
					paint);
		}
	}

	private void drawEmptyBackground(Canvas canvas) {
	}

	private void drawDot(Canvas canvas, float dotOffset, boolean hollow) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(ResourceCache.getAppResources(context).getColor(
				R.color.actionbar_backg_color));
		if (hollow) {
			paint.setStrokeWidth(1.5f * AppUtils.getDensity(context));
			paint.setStyle(Style.STROKE);
		} else {
			paint.setStyle(Style.FILL);
		}
		// The dot's radius is textSize/6 and its center is shifted down by that same amount, so
		// its top edge sits dotOffset below the cell center.
		canvas.drawCircle(cellWidth / 2, cellHeight / 2 + dotOffset + textSize
				/ 6, textSize / 6, paint);
	}

	private void drawIcons(Canvas canvas) {

		// Reloads the icon when it was never loaded or has been recycled, so a recycled bitmap is
		// not used for sizing.
		if (periodIcon == null  || periodIcon.isRecycled()) {
			periodIcon = IconCache.getIcon(context, R.drawable.icon_small_period);
		}
		// The placement of every icon drawn below uses these dimensions.
		int periodIconWidth  = periodIcon.getWidth();
		int periodIconHeight = periodIcon.getHeight();

		float dotOffset = 0;

		// Icons and dots keep dotOffset away from the center. When selected, that is just outside
		// the circle plus one density-scaled pixel; otherwise it is half the width of two digits.
		if (isChosen()) {
			dotOffset = (circleRadius + 1 * AppUtils.getDensity(context));
		} else {
			dotOffset = digitHalfWidth;
		}

		// Icons go either above the number (y = center - dotOffset - height) or to its left (x =
		// center - dotOffset - width); status values not listed draw nothing.
		switch (cell.getStatus()) {
		case 1:
			canvas.drawBitmap(IconCache.getIcon(context, R.drawable.icon_small_period), cellWidth
					/ 2 - periodIconWidth / 2, cellHeight / 2 - dotOffset
					- periodIconHeight, null);
			drawDot(canvas, dotOffset, false);
			break;
		case 2:
			drawDot(canvas, dotOffset, true);
			break;
		case 3:
			canvas.drawBitmap(IconCache.getIcon(context, R.drawable.icon_small_ovulation), cellWidth
					/ 2 - periodIconWidth / 2, cellHeight / 2 - dotOffset
					- periodIconHeight, null);
			canvas.drawBitmap(IconCache.getIcon(context, R.drawable.icon_small_boy), cellWidth
					/ 2 - dotOffset - periodIconWidth, cellHeight / 2
					- periodIconHeight / 2, null);
			break;
		case 4:
			canvas.drawBitmap(IconCache.getIcon(context, R.drawable.icon_small_boy), cellWidth
					/ 2 - dotOffset - periodIconWidth, cellHeight / 2
					- periodIconHeight / 2, null);
			break;
		case 5:
			canvas.drawBitmap(IconCache.getIcon(context, R.drawable.icon_small_girl), cellWidth
					/ 2 - dotOffset - periodIconWidth, cellHeight / 2
					- periodIconHeight / 2, null);
			break;
		case 7:
			drawDot(canvas, dotOffset, false);
			break;
		case 8:
			drawDot(canvas, dotOffset, true);
			break;
		default:
			break;
		}

		// The note icon goes to the right of the number; an empty note string means no icon.
		if (!cell.getNote().getNote().equals("")) {
			canvas.drawBitmap(IconCache.getIcon(context, R.drawable.icon_small_note), dotOffset
					+ cellWidth / 2, cellHeight / 2 - periodIconHeight / 2,
					null);
		}
	}

	public boolean isChosen() {
		return selected;
	}

	public void setSelect(boolean isSelect) {
		selected = isSelect;
		// invalidate() schedules onDraw so the circle and text color update.
		invalidate();
	}

	/**
	 * @return 是否为Today
	 */
	public boolean isToday() {
		return today;
	}

	public void setToday(boolean today) {
		this.today = today;
		invalidate();
	}

	public void setRight(boolean right) {
		// Only stores the flag; no redraw is requested.
		this.right = right;
	}

	public void setBottom(boolean bottom) {
		this.bottom = bottom;
	}
}
