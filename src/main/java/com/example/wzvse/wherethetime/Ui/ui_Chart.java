/*
 * Builds hellocharts line, column, pie and bubble charts inside an activity and adds each one as a
 * new view to a LinearLayout the caller passes in. The constructor fixes the shared layout params,
 * the pie slice spacing and a label text size taken from GetSize, and the Create methods reuse
 * them. Each Create call makes a fresh chart view and adds it without removing earlier ones, so
 * repeated calls stack charts in the frame. Line, pie and bubble charts take an optional list of
 * option names; when it is given, tapping a line, slice or bubble shows a short toast with the
 * name at that index.
 */
package com.example.wzvse.wherethetime.Ui;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.wzvse.wherethetime.Util.GetSize;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.BubbleChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.BubbleChartData;
import lecho.lib.hellocharts.model.BubbleValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.BubbleChartView;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

public class ui_Chart { //显示图表
    private Activity activity;
    /**
     * Gap between pie slices; read only by CreatePieChart.
     */
    private int Spacing;
    /**
     * The same LayoutParams instance is set on every chart this object creates.
     */
    private ActionBar.LayoutParams params;
    /**
     * Base text size for axis and value labels; bubble value labels use 0.84 of it.
     */
    public int ChartTextSize;
    private ArrayList<String> SelectedOptions;
    /**
     * Loop counter shared by the line styling loop and both quarter-hour label loops, kept as a
     * field rather than a local.
     */
    private int i;

    /**
     * YAxisMode values for CreateLineChart; only TIME changes behaviour, and any other value
     * leaves the Y axis without preset labels.
     */
    public static final byte DECIMAL = 0;
    public static final byte TIME = 1;// Y轴显示为时间格式

    /**
     * ChartTextSize is fixed here from GetSize; later changes to the public field affect only
     * charts created afterwards.
     */
    public ui_Chart(Activity activity, ActionBar.LayoutParams params, int Spacing) {
        this.activity = activity;
        this.params = params;
        this.Spacing = Spacing;
        GetSize getSize = new GetSize(activity);
        ChartTextSize = getSize.getLabelTextSize_12();
    }

    /**
     * Keeps the last non-null list passed to any chart. Listeners read the list passed with their
     * own chart, so each chart's taps look up its own options.
     */
    private void SelectedOptionsUpdate(ArrayList<String> SelectedOptions) {
        this.SelectedOptions = SelectedOptions;
    }

    /**
     * Paddings is read as left, top, right, bottom, so it needs at least four entries. When
     * SelectedOptions is non-null it must hold one name per line, in the same order as lines,
     * because the touch listener looks up the tapped line by its index.
     */
    public void CreateLineChart(List<Line> lines, List<AxisValue> mAxisXValues, byte YAxisMode, int[] Paddings, ArrayList<String> SelectedOptions, LinearLayout ChartFrame) {
        if (SelectedOptions != null) {
            SelectedOptionsUpdate(SelectedOptions);
        }
        LineChartView linechart = new LineChartView(activity);
        linechart.setLayoutParams(params);
        ChartFrame.addView(linechart);
        LineChartData ldata = new LineChartData();
        // Each Line is restyled in place, so the caller's Line objects keep square points,
        // straight segments, no fill and visible lines after this call.
        for (i = 0; i < lines.size(); i++) {
            lines.get(i).setShape(ValueShape.SQUARE);//方形点
            lines.get(i).setCubic(false);//直线
            lines.get(i).setFilled(false);//不填充面积
            lines.get(i).setHasLines(true);//显示线条
        }
        ldata.setLines(lines);
        ldata.setValueLabelTextSize(ChartTextSize);//设置字体大小
        Axis axisX = new Axis();//X轴
        axisX.setHasTiltedLabels(false);//X轴下方坐标显示方向 true是斜向显示   false是直向显示
        axisX.setTextColor(Color.BLACK);//设置字体颜色
        axisX.setTextSize(ChartTextSize);//设置字体大小
        axisX.setValues(mAxisXValues);//X轴数据标签
        axisX.setHasLines(true);//显示分隔虚线
        ldata.setAxisXBottom(axisX);//显示X轴
        Axis axisY = new Axis();//Y轴
        axisY.setTextSize(ChartTextSize);//设置字体大小
        axisY.setTextColor(Color.BLACK);//设置字体颜色
        // Labels sit at quarter hours from 0:00 to 23:45, 96 in all, with values in fractional
        // hours, so Y data must be hours plus minutes/60: a point of 14.5 lines up with the 14:30
        // label. Hours are not zero-padded, e.g. 9:15.
        if (YAxisMode == TIME) {//Y轴是时间轴时，设定标签值标注
            List<AxisValue> mAxisYValues = new ArrayList<>();
            for (i = 0; i <= 23; i++) {
                mAxisYValues.add((new AxisValue(i)).setLabel(i + ":00"));
                mAxisYValues.add((new AxisValue((float) (i + 0.25))).setLabel(i + ":15"));
                mAxisYValues.add((new AxisValue((float) (i + 0.5))).setLabel(i + ":30"));
                mAxisYValues.add((new AxisValue((float) (i + 0.75))).setLabel(i + ":45"));
            }
            axisY.setValues(mAxisYValues);
        }
        ldata.setAxisYLeft(axisY);//显示Y轴
        // Interaction must be on for the horizontal zoom, capped at four times, to take effect.
        linechart.setInteractive(true);// 设置图表是可以交互的（拖拽，缩放等效果的前提）
        linechart.setZoomType(ZoomType.HORIZONTAL);// 设置缩放方向
        linechart.setMaxZoom(4f);// 最大放大比例
        linechart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        linechart.setLineChartData(ldata);//设定数据
        linechart.setPadding(Paddings[0], Paddings[1], Paddings[2], Paddings[3]);
        linechart.setVisibility(View.VISIBLE);
        // Without option names no listener is set, so taps do nothing.
        if (SelectedOptions != null) {
            linechart.setOnValueTouchListener(new LineChartOnValueSelectListener() {
                @Override
                public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                    // Only lineIndex picks the option; pointIndex and the value are ignored, so
                    // every point on one line shows the same text.
                    ShowMessage(SelectedOptions.get(lineIndex));
                }

                @Override
                public void onValueDeselected() {
                }

            });
        }
    }

    /**
     * Unlike the other charts, it takes both axis label lists from the caller and sets no touch
     * listener. Paddings is read as left, top, right, bottom.
     */
    public void CreateColumnChart(List<Column> columns, List<AxisValue> mAxisXValues, List<AxisValue> mAxisYValues, int[] Paddings, boolean ColFill, LinearLayout ChartFrame) {
        ColumnChartView columnchart = new ColumnChartView(activity);
        columnchart.setLayoutParams(params);
        ChartFrame.addView(columnchart);
        ColumnChartData cdata = new ColumnChartData(columns);
        // ColFill passes 100 to setFillRatio; when it is false, the library's default fill ratio
        // is kept.
        if (ColFill) {
            cdata.setFillRatio(100f);
        }
        cdata.setValueLabelTextSize(ChartTextSize);//设置字体大小
        cdata.setValueLabelBackgroundEnabled(true);//字体背景 ，如果不填充全图背景为白色
        cdata.setValueLabelsTextColor(Color.WHITE);//设置字体颜色
        Axis axisX = new Axis();//X轴
        axisX.setHasTiltedLabels(false);//X轴下方坐标显示方向 true是斜向显示   false是直向显示
        axisX.setTextColor(Color.BLACK);//设置字体颜色
        axisX.setTextSize(ChartTextSize);//设置字体大小
        axisX.setValues(mAxisXValues);//X轴数据标签
        axisX.setHasLines(true);//显示分隔虚线
        cdata.setAxisXBottom(axisX);//显示X轴
        Axis axisY = new Axis();//Y轴
        axisY.setTextSize(ChartTextSize);//设置字体大小
        axisY.setTextColor(Color.BLACK);
        axisY.setValues(mAxisYValues);
        cdata.setAxisYLeft(axisY);//显示Y轴
        columnchart.setInteractive(true);// 设置图表是可以交互的（拖拽，缩放等效果的前提）
        columnchart.setZoomType(ZoomType.HORIZONTAL);// 设置缩放方向
        columnchart.setMaxZoom(4f);// 最大放大比例
        columnchart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);//单列柱形图可以滑动以变长
        columnchart.setColumnChartData(cdata);//设定数据
        columnchart.setPadding(Paddings[0], Paddings[1], Paddings[2], Paddings[3]);
        columnchart.setVisibility(View.VISIBLE);
    }

    /**
     * InsideTxt toggles labels drawn inside the slices. SelectedOptions, when given, needs one
     * name per slice in the order of values. No padding is applied to this chart.
     */
    public void CreatePieChart(List<SliceValue> values, boolean InsideTxt, ArrayList<String> SelectedOptions, LinearLayout ChartFrame) {
        if (SelectedOptions != null) {
            SelectedOptionsUpdate(SelectedOptions);
        }
        PieChartView piechart = new PieChartView(activity);
        piechart.setLayoutParams(params);
        ChartFrame.addView(piechart);
        PieChartData pdata = new PieChartData(values);
        pdata.setHasLabels(InsideTxt);//显示饼图块内标签
        pdata.setHasLabelsOnlyForSelected(false);//所有标签显示
        pdata.setHasLabelsOutside(false);//标签不显示在切块外
        pdata.setHasCenterCircle(true);// 设置中心图形
        pdata.setCenterCircleScale(0.4f);// 设置中心图形占总图形的比例
        pdata.setValueLabelBackgroundColor(Color.TRANSPARENT);
        pdata.setValueLabelBackgroundEnabled(true);//字体背景 ，如果不填充全图背景为白色
        pdata.setValueLabelTextSize(ChartTextSize);//设置字体大小
        pdata.setValueLabelsTextColor(Color.WHITE);//设置字体颜色
        pdata.setSlicesSpacing(Spacing);//设置切块之间间隔
        piechart.setPieChartData(pdata);
        piechart.setVisibility(View.VISIBLE);
        // arcIndex is the slice's position in values, which indexes the option list.
        if (SelectedOptions != null) {
            piechart.setOnValueTouchListener(new PieChartOnValueSelectListener() {
                @Override
                public void onValueSelected(int arcIndex, SliceValue value) {
                    ShowMessage(SelectedOptions.get(arcIndex));
                }

                @Override
                public void onValueDeselected() {
                }
            });
        }
    }

    /**
     * The X axis is fixed to time of day, so bubble x values must be hours plus minutes/60.
     * ShowValue turns on value labels for the bubbles. SelectedOptions, when given, is indexed by
     * the bubble's position in values.
     */
    public void CreateBubbleChart(List<BubbleValue> values, boolean ShowValue, int[] Paddings, ArrayList<String> SelectedOptions, LinearLayout ChartFrame) {
        if (SelectedOptions != null) {
            SelectedOptionsUpdate(SelectedOptions);
        }
        BubbleChartView bubblechart = new BubbleChartView(activity);
        bubblechart.setLayoutParams(params);
        ChartFrame.addView(bubblechart);
        BubbleChartData bdata = new BubbleChartData(values);
        // Bubble labels are smaller than the rest: with ChartTextSize 20 they get (int) 16.8 = 16.
        bdata.setValueLabelTextSize((int) (ChartTextSize * 0.84));
        bdata.setBubbleScale(0.4f);// 设置气泡的缩放比例
        bdata.setHasLabels(ShowValue);    //用数字显示
        bdata.setValueLabelBackgroundEnabled(true);//字体背景 ，如果不填充全图背景为白色
        bdata.setValueLabelBackgroundColor(Color.TRANSPARENT);
        bdata.setMinBubbleRadius(1); //设置气泡可以显示的最小半径

        // Same 96 quarter-hour labels as the TIME Y axis of the line chart, placed here on X.
        List<AxisValue> mAxisXValues = new ArrayList<>();
        for (i = 0; i <= 23; i++) {
            mAxisXValues.add((new AxisValue(i)).setLabel(i + ":00"));
            mAxisXValues.add((new AxisValue((float) (i + 0.25))).setLabel(i + ":15"));
            mAxisXValues.add((new AxisValue((float) (i + 0.5))).setLabel(i + ":30"));
            mAxisXValues.add((new AxisValue((float) (i + 0.75))).setLabel(i + ":45"));
        }
        Axis axisX = new Axis();//X轴
        axisX.setHasTiltedLabels(false);//X轴下方坐标显示方向 true是斜向显示   false是直向显示
        axisX.setTextColor(Color.BLACK);//设置字体颜色
        axisX.setTextSize(ChartTextSize);//设置字体大小
        axisX.setValues(mAxisXValues);//X轴数据标签
        axisX.setHasLines(true);//显示分隔虚线
        bdata.setAxisXBottom(axisX);//显示X轴
        // The Y axis gets no preset values, unlike X.
        Axis axisY = new Axis();
        axisY.setTextSize(ChartTextSize);//设置字体大小
        axisY.setTextColor(Color.BLACK);//设置字体颜色
        bdata.setAxisYLeft(axisY);
        bubblechart.setBubbleChartData(bdata);
        bubblechart.setVisibility(View.VISIBLE);
        bubblechart.setPadding(Paddings[0], Paddings[1], Paddings[2], Paddings[3]);
        if (SelectedOptions != null) {
            bubblechart.setOnValueTouchListener(new BubbleChartOnValueSelectListener() {
                @Override
                public void onValueSelected(int bubbleIndex, BubbleValue value) {
                    ShowMessage(SelectedOptions.get(bubbleIndex));
                }

                @Override
                public void onValueDeselected() {
                }
            });
        }
    }

    /**
     * Shows Str in a short toast through the application context; called from the line, pie and
     * bubble touch listeners.
     */
    private void ShowMessage(String Str) {
        Toast.makeText(activity.getApplicationContext(), Str, Toast.LENGTH_SHORT).show();//点被选中
    }
}
