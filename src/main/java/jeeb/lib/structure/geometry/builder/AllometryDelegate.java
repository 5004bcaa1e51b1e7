package jeeb.lib.structure.geometry.builder;

import java.util.Collection;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.NoSuccesionComplexProxyImpl;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.SimpleGeometry;

/**
 * This delegate define a geometry based only on allometry attribute : length,
 * widths and heights. The methods getHeight, getWidth, getLength call
 * {@link NodeAttribute#getValueBaseUnit()} method. This way we avoid the
 * conversion problem. This delegate do it like this : 1. Set the geometry using
 * length, width and height information (optionally interpolated along the
 * axis); a missing height takes the width and a missing width takes the height
 * 2. Take the same logic to set the top width and height 3. According to the
 * topology set the components when it's a complex 4. If the geometry is a
 * complex, set its length, width and height with 0, else replace NaN values by
 * the defaults and update the lengths and widths of its complexes 5. If the
 * predecessor has the same type, set its top width and height with the current
 * bottom width and height unless they are defined by attributes
 */
public class AllometryDelegate implements GeometryDelegate {

	/**
	 * When true, a missing width or height is interpolated from other nodes of the same axis.
	 */
	private boolean interpolateWidthAndHeight;
	/**
	 * The defaults only replace NaN on nodes without linked components.
	 */
	public float defaultLength = 1;
	public float defaultWidth = 1;
	public float defaultHeight = 1;

	public AllometryDelegate(boolean interpolateWidthAndHeight) {
		this.interpolateWidthAndHeight = interpolateWidthAndHeight;
	}

	@Override
	public void init() {
	}

	/**
	 * An interface calling a function foreach identifier (length, width, height
	 * etc. See {@link AllometryDelegate#interpolateMeasure(ArchiNode, CallBack)})
	 */
	public interface CallBack {
		public Float getValue(ArchiNode node);
	}

	/**
	 * Do interpolation with respect with the "axis system" of {@param node}.
	 * Return null when none of the nodes before or after {@param node} in its
	 * axis has a value given by {@param function}
	 */
	private Float interpolateMeasure(ArchiNode node, CallBack function) {
		// Walk back to the nearest predecessor in the axis that has a value. Positions are taken
		// one-based.
		Float prevValue = null;
		int posA = 0;
		ArchiNode n = node;
		while ((n = n.getPredecessorInAxis()) != null) {

			prevValue = function.getValue(n);
			if (prevValue != null) {
				posA = n.getPositionInAxis() + 1;
				break;
			}
		}

		Float nextValue = null;
		int posB = 0;
		n = node;
		// Walk forward to the nearest successor in the axis that has a value.
		while ((n = n.getSuccessorInAxis()) != null) {
			nextValue = function.getValue(n);
			if (nextValue != null) {
				posB = n.getPositionInAxis() + 1;
				break;
			}
		}

		if (prevValue != null && nextValue != null) {
			// Linear interpolation by axis position, e.g. 2 at position 1 and 6 at position 5 give
			// (3-1)*(6-2)/(5-1)+2 = 4 at position 3. With only one side found, that value is
			// copied without extrapolation.
			return ((float)(node.getPositionInAxis() + 1 - posA) * (nextValue - prevValue)) / (posB - posA) + prevValue;
		} else if (prevValue != null)
			return prevValue;
		else if (nextValue != null)
			return nextValue;
		else
			return null;
	}

	@Override
	public void execute(ArchiNode currentNode, SimpleGeometry simpleGeometry, ArchiNode bearerNode, ArchiNode complexNode, ArchiNode predecessorNode) {
		Float measuredLength = null;
		Float measuredWidth = null;
		Float measuredHeight = null;
		try {
			measuredLength = getLength(currentNode);
			measuredWidth = getWidth(currentNode);
			measuredHeight = getHeight(currentNode);

			// interpolate width, and depth
			if (interpolateWidthAndHeight) {
				if (measuredWidth == null) {
					measuredWidth = interpolateMeasure(currentNode, new CallBack() {
						// The callback should returns the measure of an other
						// similar node of the same type (brothers)
						@Override
						public Float getValue(ArchiNode node) {
							return getWidth(node);
						}
					});
				}
				if (measuredHeight == null) {
					measuredHeight = interpolateMeasure(currentNode, new CallBack() {
						@Override
						public Float getValue(ArchiNode node) {
							return getHeight(node);
						}
					});
				}
			}

			// consider height per width if we have no one height (or a zero
			// one) but one width
			if (measuredWidth != null && (measuredHeight == null || measuredHeight == 0)) {
				// A zero height counts as missing when a width is known. After this, a known width
				// always implies a known height.
				measuredHeight = measuredWidth;
			}

			// These casts require a MeshGeometry. A ClassCastException goes to the catch below,
			// and every later step is skipped.
			if (measuredLength != null) {
				((MeshGeometry) simpleGeometry).setLength(measuredLength);
			}
			if (measuredWidth != null) {
				((MeshGeometry) simpleGeometry).setAverageWidth(measuredWidth);
			}
			if (measuredHeight != null) {
				((MeshGeometry) simpleGeometry).setAverageHeight(measuredHeight);
			}

			// consider width per height, if we have no one width but one
			// height
			if (measuredHeight != null && measuredWidth == null) {
				((MeshGeometry) simpleGeometry).setAverageWidth(measuredHeight);
			} else if (measuredHeight == null && measuredWidth != null) {
				((MeshGeometry) simpleGeometry).setAverageHeight(measuredWidth);
			}

			Float topWidth = getTopWidth(currentNode);
			if (topWidth != null) {
				((MeshGeometry) simpleGeometry).setTopWidth(topWidth);

			}
			Float topHeight = getTopHeight(currentNode);
			if (topHeight != null) {
				((MeshGeometry) simpleGeometry).setTopHeight(topHeight);

			}
			// consider top width per top height, and top height per top
			// width, when only one of them is defined
			if (topHeight != null && topWidth == null) {
				((MeshGeometry) simpleGeometry).setTopWidth(topHeight);
			} else if (topHeight == null && topWidth != null) {
				((MeshGeometry) simpleGeometry).setTopHeight(topWidth);
			}

			// Each component gets a fresh MeshGeometry, replacing any earlier one. Values the
			// component defines itself are left unset here.
			if ((measuredLength != null || measuredWidth != null || measuredHeight != null) && currentNode.hasLinkedComponents()) {
				Collection<ArchiNode> components = currentNode.getAllComponents();
				for (ArchiNode n : components) {
					MeshGeometry geom = new MeshGeometry();
					if (measuredLength != null && n.get(GeometryAttributeType.LENGTH.getName()) == null) {
						// A successive complex splits its length equally, e.g. a length of 6 over
						// 3 linked components gives 2 each.
						if(n.getComplexProxy() instanceof NoSuccesionComplexProxyImpl){
							// if the complex is cloned (NoSuccession), each component of a node has the same length 
							geom.setLength(measuredLength);
						}
						else
							geom.setLength(measuredLength / n.getComplex().getLinkedComponents().size());
					}
					if (measuredWidth != null && n.get(GeometryAttributeType.WIDTH.getName()) == null) {
						geom.setAverageWidth(measuredWidth);
					}
					if (measuredHeight != null && n.get(GeometryAttributeType.HEIGHT.getName()) == null) {
						geom.setAverageHeight(measuredHeight);
					}
					n.setGeometry(geom);
				}
			}

			if (!currentNode.hasLinkedComponents()) {
				Double measure = simpleGeometry.getLength();
				// Double.equals treats NaN as equal to NaN, unlike ==. That is why the NaN checks
				// use equals.
				simpleGeometry.setLength(measure.equals(Double.valueOf(Float.NaN)) ? defaultLength : simpleGeometry.getLength());

				measure = ((MeshGeometry) simpleGeometry).getBottomWidth();
				if (measure.equals(Double.NaN))
					simpleGeometry.setAverageWidth(defaultWidth);

				measure = ((MeshGeometry) simpleGeometry).getBottomHeight();
				if (measure.equals(Double.NaN))
					simpleGeometry.setAverageHeight(defaultHeight);
			} else {
				// A node with components is zeroed here. Its size is then summed from its children
				// when they are processed.
				simpleGeometry.setLength(0);
				simpleGeometry.setAverageWidth(0);
				simpleGeometry.setAverageHeight(0);
			}

			/*
			 * Manage complex length
			 */
			ArchiNode complex = currentNode.getComplex();
			// Walk up the complex chain, stopping at the first complex without geometry. Each
			// ancestor without a LENGTH attribute gets this node's length added. Without a WIDTH
			// attribute, its width becomes the largest child width and its height copies that
			// width.
			if (complex != null && ! currentNode.hasLinkedComponents()) {
				while (complex != null && complex.getGeometry() != null) {
					if (complex.get(GeometryAttributeType.LENGTH.getName()) == null) {
						complex.getGeometry().setLength(complex.getGeometry().getLength() + currentNode.getGeometry().getLength());
					}
					if (complex.get(GeometryAttributeType.WIDTH.getName()) == null) {
						((MeshGeometry) complex.getGeometry()).setAverageWidth(Math.max(complex.getGeometry().getAverageWidth(), currentNode.getGeometry().getAverageWidth()));
						((MeshGeometry) complex.getGeometry()).setAverageHeight(complex.getGeometry().getAverageWidth());
					}
					complex = complex.getComplex();
				}
			}

			/*
			 * Manage predecessor's top width
			 */
			if (predecessorNode != null) {

				// Only a predecessor of the same type has its top set to this node's bottom, so
				// the shape stays continuous. Explicit TOP_WIDTH and TOP_HEIGHT attributes still
				// win.
				if (predecessorNode.getType().equals(currentNode.getType())) {
					if (predecessorNode.get(GeometryAttributeType.TOP_WIDTH.getName()) == null) {
						((MeshGeometry) predecessorNode.getGeometry()).setTopWidth(((MeshGeometry) simpleGeometry).getBottomWidth());
					}
					if (predecessorNode.get(GeometryAttributeType.TOP_HEIGHT.getName()) == null) {
						((MeshGeometry) predecessorNode.getGeometry()).setTopHeight(((MeshGeometry) simpleGeometry).getBottomHeight());
					}
				}
			}
		} catch (Exception e) {

			// Any exception is printed and swallowed, leaving the geometry partly set.
			e.printStackTrace();
		}

	}

	public Float getHeight(ArchiNode node) {
		NodeAttribute heightAttribute = node.getAttribute(GeometryAttributeType.HEIGHT.getName());
		if (heightAttribute != null) {
			// The base-unit value must be a Float or the cast throws. An absent attribute gives
			// null.
			return (Float) heightAttribute.getValueBaseUnit();
		}
		return null;
	}

	public Float getLength(ArchiNode node) {
		NodeAttribute lengthAttribute = node.getAttribute(GeometryAttributeType.LENGTH.getName());
		if (lengthAttribute != null) {
			return (Float) lengthAttribute.getValueBaseUnit();
		}
		return null;
	}

	public Float getWidth(ArchiNode node) {
		NodeAttribute widthAttribute = node.getAttribute(GeometryAttributeType.WIDTH.getName());
		if (widthAttribute != null) {
			return (Float) widthAttribute.getValueBaseUnit();
		}
		return null;
	}

	public Float getTopWidth(ArchiNode node) {
		NodeAttribute topWidthAttribute = node.getAttribute(GeometryAttributeType.TOP_WIDTH.getName());
		if (topWidthAttribute != null) {
			return (Float) topWidthAttribute.getValueBaseUnit();
		}
		return null;
	}

	public Float getTopHeight(ArchiNode node) {
		NodeAttribute topHeightAttribute = node.getAttribute(GeometryAttributeType.TOP_HEIGHT.getName());
		if (topHeightAttribute != null) {
			return (Float) topHeightAttribute.getValueBaseUnit();
		}
		return null;
	}

}
