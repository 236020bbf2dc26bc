/*
 * Turns a form's layout into a display tree of its fields. The tree has a root node for the form,
 * a bill-head node for top-level field controls, and one node per entry-style container holding
 * that entry's fields. The constructor indexes the metadata and fills in a default option when
 * none is given. It then runs initParameter, which narrows the set of entity ids or keys whose
 * entries may list fields. build walks the form's controls once and routes them through
 * buildEntryNode, addContainer and addItemNode, where canAddField and canAddEntry apply the
 * option's filters; empty head and entry nodes are left out.
 */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.list.IListColumnAp;
import kd.bos.metadata.entity.EmbedSubEntryEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.IBillListAp;
import kd.bos.metadata.form.ICardRowPanelAp;
import kd.bos.metadata.form.IListGridViewAp;
import kd.bos.metadata.form.MobileBillFormAp;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.cardentry.CardEntryRowAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;

/**
 * FormMetadata --> 字段树形结构
 */
class FormFieldTreeBuilderImpl implements IFormTreeBuilder {

    /**
     * 表单元数据
     */
    private FormMetadata formMetadata;

    /**
     * 根结点容器
     */
    private FormAp formAp;

    /**
     * 实体元数据，当指定id获取当前实体时，可为空
     */
    private EntityMetadata entityMetadata;

    /**
     * 获取字段树的构建参数
     */
    private FormFieldTreeBuildOption option;

    /**
     * 参数: currentEntityId 条件下，是否追加头实体
     */
    private boolean includeHead = true;
    /**
     * 匹配的实体Key,id
     */
    private Set<String> matchedEntitys = new HashSet<>();

    /**
     * 初始化参数
     *
     */
    private void initParameter() {
        // The matched set is filled only when a current entity id is given; otherwise it stays
        // empty and canAddEntry lets every entry through.
        if (StringUtils.isNotBlank(option.getCurrentEntityId())) {
            matchedEntitys.add(option.getCurrentEntityId());

            if (entityMetadata != null) {
                EntityItem<?> currItem = entityMetadata.getItemById(option.getCurrentEntityId());
                // For a current entity, head fields are shown only when its parent is included
                // too; without entity metadata includeHead keeps its default of true.
                this.includeHead = option.isIncludeParentEntity();

                if (currItem != null) {
                    if (option.isIncludeParentEntity()) {
                        //若为子实体，则追加父实体
                        if (currItem instanceof SubEntryEntity) {
                            // A sub-entry's parent entry is matched as well, so the parent's
                            // fields are listed alongside the sub-entry's.
                            matchedEntitys.add(currItem.getParentId());
                        }
                    }
                    //追加子实体
                    if (option.isIncludeChildEntity()) {
                        for (EntityItem<?> item : entityMetadata.getEntitys()) {
                            // Only direct children match: an entity whose parent id equals the
                            // current id is added, and grandchildren are not.
                            if (StringUtils.equals(currItem.getId(), item.getParentId())) {
                                // Embedded sub-entries count as children only when the option asks
                                // for them.
                                if (!(option.isIncludeEmbedSubEntry()) && item instanceof EmbedSubEntryEntity) {
                                    continue;
                                }
                                matchedEntitys.add(item.getId());
                            }
                        }
                    }
                }
            }

        }


    }

    public FormFieldTreeBuilderImpl(FormMetadata formMetadata, EntityMetadata entityMetadata, FormFieldTreeBuildOption option) {
        this.formMetadata = formMetadata;
        this.formMetadata.createIndex();
        this.formAp = this.formMetadata.getRootAp();

        this.entityMetadata = entityMetadata;

        // Entity metadata may be null when fields are built from the form alone; every later use
        // in this class checks for that first.
        if (entityMetadata != null) {
            entityMetadata.createIndex();
        }

        this.option = option;
        if (this.option == null) {
            this.option = new FormFieldTreeBuildOption();
        }
        // Must run last, because it reads option, which is non-null only from the line above, and
        // queries the entity metadata set before it.
        initParameter();
    }

    /**
     * 构建表单字段树
     *
     * @return
     */
    @Override
    public TreeNode build() {

        // The head node is built up front but attached to root only after the loop, once it is
        // known to have children.
        TreeNode root = this.buildRootNode();
        TreeNode headNode = this.buildHeadNode();

        //父节点实体对应的子实体
        List<TreeNode> entryNodes = new ArrayList<>();
        //处理内嵌子实体
        Set embedSubEntryEntityKeySet = new HashSet<>(16);
        // These ids are used below to drop entry controls of embedded sub-entries, unless that
        // entity was matched or the option includes embedded sub-entries.
        if (entityMetadata != null) {
            for (EntityItem<?> item : entityMetadata.getEntitys()) {
                if (item instanceof EmbedSubEntryEntity) {
                    //内嵌子实体与子实体概念统一
                    embedSubEntryEntityKeySet.add(item.getId());
                }
            }
        }

        for (ControlAp<?> controlAp : formMetadata.getItems()) {
            // Plain field controls go to the head, while entry and card-entry field controls are
            // kept for their entries. When includeHead is false, a head field falls through to the
            // next test, fails it and is dropped.
            if (this.includeHead && controlAp instanceof FieldAp
                    && !(controlAp instanceof EntryFieldAp)
                    && !(controlAp instanceof CardEntryFieldAp)) {
                this.addItemNode(headNode, controlAp, null);
            } else if (!option.isOnlyBillHead() && (controlAp instanceof EntryAp
                    || controlAp instanceof IBillListAp
                    || controlAp instanceof IListGridViewAp
                    || controlAp instanceof CardEntryRowAp
                    || controlAp instanceof ICardRowPanelAp)) {
                if (controlAp instanceof EntryAp) {
                    //移除内嵌子实体但实际上不是其内嵌子实体
                    String entryId = ((kd.bos.metadata.form.control.EntryAp) controlAp).getEntryId();
                    if (embedSubEntryEntityKeySet.contains(entryId) && !matchedEntitys.contains(entryId) && !option.isIncludeEmbedSubEntry()) {
                        continue;
                    }
                }

                //移动端单据表单跳过普通单据体
                if (EntryAp.class == controlAp.getClass() && formAp instanceof MobileBillFormAp) {
                    continue;
                }
                // Entry nodes are collected without a parent id, which is set only when they are
                // attached to root below.
                TreeNode entryNode = this.buildEntryNode((ContainerAp<?>) controlAp);
                entryNodes.add(entryNode);
            }
        }

        if (headNode.getChildren() != null && !headNode.getChildren().isEmpty()) {
            root.addChild(headNode);
        }

        //分录排序，单据体在前，子单据体在后
        entryNodes.sort(new Comparator<TreeNode>() {
            @Override
            public int compare(TreeNode o1, TreeNode o2) {
                // Nodes tagged "1" (entries) sort before nodes tagged "2" (sub-entries), and a
                // blank tag sorts first. Tags "2","1","2" become "1","2","2", and List.sort keeps
                // equal tags in form order.
                if (StringUtils.isBlank(o1.getData())) {//数据可能为空
                    return -1;
                }
                if (StringUtils.isBlank(o2.getData())) {//数据可能为空
                    return 1;
                }
                if (StringUtils.equals(o1.getData().toString(), o2.getData().toString())) {
                    return 0;
                }
                if (StringUtils.equals("1", o1.getData().toString())) {
                    return -1;
                }
                return 1;
            }
        });

        //分录挂结点处理
        for (TreeNode entryNode : entryNodes) {
            // Entries with no field children are dropped, including those rejected by canAddEntry.
            if (entryNode.getChildren() != null && !entryNode.getChildren().isEmpty()) {
                entryNode.setParentid(root.getId());
                //分录节点不需再标识实体类型
                entryNode.setData(null);
                root.addChild(entryNode);
            }
        }

        return root;
    }


    /**
     * 构建根结点
     *
     * @return
     */
    private TreeNode buildRootNode() {
        // The root's id is the root container key, which the head node's parent id and each
        // attached entry's parent id refer to. When the form has no name, the key doubles as its
        // text.
        TreeNode root = new TreeNode();
        root.setParentid("");
        root.setId(this.formAp.getKey());
        root.setText(this.formAp.getName() == null ? this.formAp.getKey() : this.formAp.getName().toString());
        root.setLongText(root.getText());
        root.setIsOpened(true);

        return root;
    }

    /**
     * 构建头部结点
     *
     * @return
     */
    private TreeNode buildHeadNode() {
        TreeNode headNode = new TreeNode();
        headNode.setParentid(this.formAp.getKey());
        // addItemNode compares against this fixed id to recognise head fields and reads the root
        // container id stored in the head node's data.
        headNode.setId("_headNode_");

        headNode.setText(ResManager.loadKDString("单据头", "FormFieldTreeBuilderImpl_0", "bos-metadata", new Object[0]));
        headNode.setLongText(headNode.getText());

        // 数据存放根容器id
        headNode.setData(formAp.getId());

        return headNode;
    }

    /**
     * 构建分录结点
     *
     * @param entryAp
     * @return
     */
    private TreeNode buildEntryNode(ContainerAp<?> entryAp) {
        TreeNode entryNode = new TreeNode();
        // The entity item is looked up by the container's id, so a container with no matching
        // item, or with no entity metadata, is labelled as an ordinary entry.
        EntityItem<?> entityItem = entityMetadata == null ? null : entityMetadata.getItemById(entryAp.getId());
        entryNode.setId(entryAp.getKey());

        if (entityItem instanceof SubEntryEntity) {
            // With the default resource text, an unnamed sub-entry keyed subentry gets the text
            // subentry(子单据体); its data "2" sorts it after entries.
            entryNode.setText(entryAp.getName() == null ? String.format(ResManager.loadKDString("%s(子单据体)", "FormFieldTreeBuilderImpl_3", "bos-metadata", new Object[0]), entryAp.getKey()) : String.format(ResManager.loadKDString("%s(子单据体)", "FormFieldTreeBuilderImpl_3", "bos-metadata", new Object[0]), entryAp.getName().toString()));
            entryNode.setData("2");
        } else {
            entryNode.setText(entryAp.getName() == null ? String.format(ResManager.loadKDString("%s(单据体)", "FormFieldTreeBuilderImpl_4", "bos-metadata", new Object[0]), entryAp.getKey()) : String.format(ResManager.loadKDString("%s(单据体)", "FormFieldTreeBuilderImpl_4", "bos-metadata", new Object[0]), entryAp.getName().toString()));
            entryNode.setData("1");
        }

        // This label becomes the prefix of every field's long text under this entry.
        String entityText = entryNode.getText();
        entryNode.setLongText(entryNode.getText());

        // An entry outside the matched set still gets a labelled node, but with no children, so
        // build leaves it out.
        if (!this.canAddEntry(entryAp)) {
            return entryNode;
        }

        //当前实体
        boolean isCardRule = option.getCurrentEntityId() != null
                && (StringUtils.equals(option.getCurrentEntityId(), entryAp.getId())
                || StringUtils.equals(option.getCurrentEntityId(), entryAp.getKey()))
                && entryAp instanceof CardEntryRowAp;
        if (entryAp instanceof EntryAp || isCardRule) {

            // Direct fields and list columns are added, and nested containers are flattened into
            // this same node.
            for (ControlAp<?> item : entryAp.getItems()) {
                if (item instanceof FieldAp || item instanceof IListColumnAp) {
                    this.addItemNode(entryNode, item, entityText);
                } else if (item instanceof ContainerAp) {
                    this.addContainer(entryNode, (ContainerAp<?>) item, entityText);
                }
            }

        }


        return entryNode;
    }

    /**
     * 单据体添加添加容器
     *
     * @param parentNode
     * @param containerAp
     */
    private void addContainer(TreeNode parentNode, ContainerAp<?> containerAp, String parentText) {
        // Recurses through nested containers and adds every field at one level under parentNode,
        // with the entry's label as prefix. Nested EntryAp containers are skipped unless embedded
        // sub-entries are included.
        for (ControlAp<?> item : containerAp.getItems()) {
            if (item instanceof IListColumnAp || item instanceof FieldAp) {
                this.addItemNode(parentNode, item, parentText);
            } else if (item instanceof ContainerAp) {
                if (option.isIncludeEmbedSubEntry() || !(item instanceof EntryAp)) {
                    this.addContainer(parentNode, (ContainerAp<?>) item, parentText);
                }
            }
        }
    }

    /**
     * 添加字段结点
     *
     * @param parentNode
     * @param item
     * @param parentText
     */
    private void addItemNode(TreeNode parentNode, ControlAp<?> item, String parentText) {
        // The type filters run first, so a rejected control adds nothing, even to the head.
        if (!this.canAddField(item)) {
            return;
        }


        TreeNode fieldNode = new TreeNode();
        fieldNode.setParentid(parentNode.getId());

        String fieldId = "";
        // A list column with a list field id is keyed by that id; any other control is keyed by
        // its own key.
        if (item instanceof IListColumnAp && StringUtils.isNotBlank(((IListColumnAp) item).getListFieldId())) {
            fieldId = ((IListColumnAp) item).getListFieldId();
        } else {
            fieldId = item.getKey();
            //单据头中移除既不属于本实体也不属于根实体的字段
            if (parentNode.getId().equalsIgnoreCase("_headNode_")) {
                // The head node's data is the root container id set in buildHeadNode.
                String parentId = (String)parentNode.getData();
                Field<?> field = this.entityMetadata == null ? null : this.entityMetadata.getFieldByKey(fieldId);
                // A head field is dropped when its entity parent id is set and matches neither
                // that container id nor the root entity id. Fields unknown to the entity metadata
                // are kept.
                if(field != null
                        && StringUtils.isNotBlank(field.getParentId())
                        && !field.getParentId().equalsIgnoreCase(parentId)
                        && !field.getParentId().equalsIgnoreCase(entityMetadata.getRootEntity().getId())){
                    return;
                }
            }

        }


        fieldNode.setId(fieldId);
        // The node id is the key or list field id, while data keeps the control's own id.
        fieldNode.setData(item.getId());
        fieldNode.setType(item.getClass().getSimpleName());
        // Example: name Qty, key qty and parent text entry(单据体) give the text Qty(qty) and the
        // long text entry(单据体).Qty(qty). Head fields have no parent text, so their long text
        // equals their text.
        fieldNode.setText(item.getName() == null ? fieldId : item.getName().toString() + "(" + fieldId + ")");
        String longText = fieldNode.getText();
        if (StringUtils.isNotBlank(parentText)) {
            longText = parentText + "." + longText;
        }
        fieldNode.setLongText(longText);

        parentNode.addChild(fieldNode);
    }

    /**
     * 是否可用
     *
     * @param item
     * @return
     */
    private boolean canAddField(ControlAp<?> item) {
        // The invalid types take priority over the matched types, as tested by
        // BuildHelper.isAssignableFrom. An empty matched list accepts any type that is not
        // invalid.
        if (BuildHelper.isAssignableFrom(option.getInvalidClassTypes(), item.getClass())) {
            return false;
        }

        if (!option.getMatchedClassTypes().isEmpty() && !BuildHelper.isAssignableFrom(option.getMatchedClassTypes(), item.getClass())) {
            return false;
        }

        return true;
    }

    /**
     * 是否可用
     *
     * @param entryAp
     * @return
     */
    private boolean canAddEntry(ContainerAp<?> entryAp) {
        // The set is empty only when no current entity id was given, so every entry is allowed.
        // Otherwise the container's id or its key must be in the set.
        if (!this.matchedEntitys.isEmpty()) {
            return this.matchedEntitys.contains(entryAp.getId()) || this.matchedEntitys.contains(entryAp.getKey());
        }

        return true;
    }


}
